/*
 * Shows one parking card in a fragment. onCreate reads an ApiCardBO from the arguments written by
 * newInstance. onViewCreated then builds two columns of coloured label/value text and picks the
 * time label and the button states by comparing the card's two timestamps. Finally it starts a
 * one-second RxJava interval that advances the shared count field and redraws the duration.
 * initView must run after the view exists, because every step goes through requireView.
 */
package com.dralavex.smart.parking.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.StringUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.FeedbackActivity
import com.dralavex.smart.parking.activity.PayOrderActivity
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.prettyDuration
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.xsubscribe
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_road_card.view.*
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class RoadCardFragment : BaseFragment() {

    companion object {
        const val ARG_CARD = "ARG_CARD"
        /**
         * The card travels as a Serializable in the argument Bundle, so onCreate can read it again
         * after the framework recreates the fragment.
         */
        fun newInstance(data: ApiCardBO) = RoadCardFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CARD, data) }
        }
    }

    private lateinit var card: ApiCardBO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This requires creation through newInstance, because the cast is non-null and throws when
        // the argument is absent.
        card = arguments?.getSerializable(ARG_CARD) as ApiCardBO
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_road_card, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }



    private fun initView() {
        requireView().tv_feedback.apply {
            antiQuickClick {
                FeedbackActivity.launch(requireContext(),2,card.orderCode)
            }
        }
        initData()
    }

    /**
     * These are the card's two timestamps; initData seeds count with currentTime minus stopTime.
     */
    private var currentTime = 0L
    private var stopTime = 0L
    private var carStatus = -1
    private fun initData() {
        currentTime = card.currentTime.time
        stopTime = card.time.time
        carStatus = card.carStatus
        val carParkName = card.carParkName
        val tempPriceStr =
            if (card.totalPrice == null) "¥0.00" else card.totalPrice.prettyPriceWithCurrencySign()
        // A used coupon takes precedence over an available one, and "无" is shown when neither
        // amount is positive.
        val couponPriceStr = if (card.couponPrice != null && card.couponPrice > BigDecimal.ZERO) {
            "${card.couponPrice.prettyPriceWithCurrencySign()}(已使用)"
        } else if (card.canUseCouponPrice != null && card.canUseCouponPrice > BigDecimal.ZERO) {
            "${card.canUseCouponPrice.prettyPriceWithCurrencySign()}(使用中)"
        } else "无"
        val lotCodeStr = if (card.lotCode == null) "无" else "${card.lotCode}"
        val alreadyPaidPriceStr =
            if (card.alreadyPayPrice == null) "¥0.00" else card.alreadyPayPrice.prettyPriceWithCurrencySign()
        val payPriceStr =
            if (card.price == null) "¥0.00" else card.price.prettyPriceWithCurrencySign()

        requireView().tv_right_btn.text = "缴费"

        // The list is flat and alternates label and value, so its size is always even. With a lot
        // code the rows are car park, lot, timed fee, the paid row (carType 1 only), then coupon;
        // without one, coupon moves to second place and there is no lot row.
        val list = mutableListOf<String>()
        list.add("停车场：")
        list.add(carParkName)
        if (!StringUtils.isEmpty(card.lotCode)) {
            list.add("泊位号：")
            list.add(lotCodeStr)
        } else {
            list.add("优惠券：")
            list.add(couponPriceStr)
        }
        list.add("计时费用：")
        list.add(tempPriceStr)
        if (card.carType == 1) {
            list.add("已付费：")
            list.add(alreadyPaidPriceStr)
        }
        if (!StringUtils.isEmpty(card.lotCode)) {
            list.add("优惠券：")
            list.add(couponPriceStr)
        }
        // label/value pairs alternate between the left and right columns
        var leftList = mutableListOf<String>()
        var rightList = mutableListOf<String>()
        // index / 2 is the pair number, so even pairs go left and odd pairs go right. For example,
        // with a lot code and carType 1 there are five pairs: the left column gets car park, timed
        // fee and coupon, and the right column gets lot and paid.
        for (index in 0 until list.size step 2) {
            if (index / 2 % 2 == 0) {
                leftList.add(list[index])
                leftList.add(list[index + 1])
            } else {
                rightList.add(list[index])
                rightList.add(list[index + 1])
            }
        }
        var leftInfoStr = generateSpanString(leftList)
        var rightInfoStr = generateSpanString(rightList)
        requireView().tv_left_info.text = leftInfoStr
        requireView().tv_right_info.text = rightInfoStr

        // A negative difference means the card's time is still ahead of the current time, so the
        // reserve label is shown and both buttons are disabled. For example, currentTime 10000 and
        // stopTime 70000 give count -60000.
        count = currentTime - stopTime
        if (count < 0) {
            requireView().tv_time_type.text = "保留时长"
            requireView().tv_right_btn.text = "补缴"
            requireView().tv_right_btn.isEnabled = false
            requireView().tv_left_btn.isEnabled = false
            requireView().tv_left_btn.text =  "待付款: ${payPriceStr}"
        } else {
            requireView().tv_time_type.text = "停车时长"
            requireView().tv_right_btn.text = "缴费"
            requireView().tv_right_btn.isEnabled = true
            requireView().tv_left_btn.isEnabled = true
            // carType 2 or 3 shows "免费" with the buttons left enabled. carType 1 enables both
            // buttons only when totalPrice is above zero. Any other type keeps the left button's
            // existing text.
            if (card.carType == 3 || card.carType == 2) {
                requireView().tv_left_btn.text = "免费"
            } else if (card.carType == 1) {
                requireView().tv_left_btn.text =  "待付款: ${payPriceStr}"
                requireView().tv_right_btn.isEnabled = card.totalPrice != null && card.totalPrice.toFloat() > 0
                requireView().tv_left_btn.isEnabled = requireView().tv_right_btn.isEnabled
            }
        }

        requireView().tv_right_btn.apply {
            antiQuickClick {
                // The click handler checks isEnabled again, so a disabled button never opens the
                // payment screen.
                if (requireView().tv_right_btn.isEnabled) {
                    PayOrderActivity.start(requireContext(), card.numberPlate, card.carParkName, null)
                }
            }
        }
        // The first frame already shows one extra second, and the interval first fires after
        // another 1000 ms. For example, -60000 becomes -59000 and is drawn immediately.
        count += 1000
        onCountChanged(count)
        startCount()
    }
    /**
     * Each pair becomes one "labelvalue" line and the trailing newline is removed. The caller's
     * lists always hold at least one pair; an empty list would make removeRange throw.
     */
    private fun generateSpanString(array: MutableList<String>): SpannableString {
        val builder = StringBuilder()
        for (i in 0 until array.size step 2) {
            builder.append(array[i]).append(array[i+1]).append('\n')
        }
        val str = builder.removeRange(builder.length - 1, builder.length).toString()
        val spanStr = SpannableString(str)
        // acc is the start offset of the current pair. For ["停车场：","A"] the label span covers 0 to
        // 4, the value span covers 4 to 5, and acc becomes 6 after skipping the newline.
        var acc = 0
        for (i in 0 until array.size step 2) {
            spanStr.setSpan(labelSpan(), acc, acc + array[i].length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            acc += array[i].length
            spanStr.setSpan(valueSpan(), acc, acc + array[i+1].length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Only coupon values carry these markers, so only the coupon value gets the
            // strikethrough.
            if (spanStr.toString().substring(acc, acc + array[i+1].length).contains("使用中")
                || spanStr.toString().substring(acc, acc + array[i+1].length).contains("已使用")) {
                spanStr.setSpan(StrikethroughSpan(), acc, acc + array[i+1].length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            acc += array[i+1].length + 1
        }
        return spanStr
    }
    /**
     * Each call returns a new span, because passing an already attached span to setSpan moves it
     * instead of adding a second range.
     */
    private fun labelSpan() = ForegroundColorSpan(Color.parseColor("#FF989898"))
    private fun valueSpan() = ForegroundColorSpan(Color.parseColor("#FF000000"))

    private var count = 0L
    private var countDisposable: Disposable? = null
    private fun startCount() {
        // The previous ticker is disposed first, so calling this again never leaves two intervals
        // adding to count.
        countDisposable?.dispose()
        val flowable = Flowable.interval(1000L, 1000L, TimeUnit.MILLISECONDS)
        // Every tick adds one second to count and redraws.
        countDisposable = flowable.xsubscribe(Consumer<Long> {
            count += 1000
            onCountChanged(count)
        })
        countDisposable?.let {
            // The subscription is stored in the disposables collection inherited from
            // BaseFragment.
            disposables.add(it)

        }
    }
    private fun onCountChanged(data: Long) {
        // abs makes a negative reserve time show as a positive duration; -59000 is formatted as
        // 59000.
        requireView().tv_time.text = Math.abs(data).prettyDuration()
    }

}
