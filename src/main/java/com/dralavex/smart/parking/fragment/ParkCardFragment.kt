/*
 * Renders one parked car's card: plate, park name, price, a running parked-time clock and a pay
 * button. The card comes in through the arguments. Paying goes through
 * ParkCardViewModel.payParkOrder, and the outcome arrives on envPaid. onPaid turns it into the
 * success screen, a recharge launch or an error toast. A one-second interval, whose subscription
 * is kept in disposables, keeps count growing. When the page becomes visible, it posts its layout
 * height on the EventBus.
 */
package com.dralavex.smart.parking.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.PayOrderSuccessActivity
import com.dralavex.smart.parking.activity.RechargeActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.prettyDuration
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.ParkCardViewModel
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_park_card.view.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

private const val ARG_CARD = "ARG_CARD"

private const val STATUS_NOT_AUTH = 1
private const val STATUS_AUTH = 2

/**
 * The card of a car parked in a park with an order to pay; paying takes the balance, or opens the
 * recharge screen when the balance is short.
 */
class ParkCardFragment : BaseFragment() {

    companion object {
        /**
         * Request code given to RechargeActivity.launchForResult when the balance falls short.
         */
        const val REQUEST_RECHARGE = 1003

        fun newInstance(card: ApiCardBO) = ParkCardFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CARD, card) }
        }
    }

    private lateinit var card: ApiCardBO
    private lateinit var viewModel: ParkCardViewModel
    /**
     * Parked time in milliseconds; it is seeded from the card and grown by the interval, then
     * shown by onCountChanged.
     */
    private var count = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance is the expected way in; without the argument, casting null to a non-null
        // type throws.
        card = arguments?.getSerializable(ARG_CARD) as ApiCardBO
        viewModel = initViewModel(ParkCardViewModel::class.java)
        // This is registered in onCreate with the fragment as owner, so it is set up once per
        // fragment and not once per view.
        viewModel.envPaid.observe(this, Observer { onPaid(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_park_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tv_card_plate.text = card.numberPlate
        view.tv_card_park_name.text = card.carParkName
        view.tv_card_price.text = card.price.prettyPriceWithCurrencySign()
        view.tv_card_pay.antiQuickClick {
            // Nothing is sent when the card has no order code.
            card.orderCode?.let { viewModel.payParkOrder(it) }
        }
        // Parked time, counted on from the card's own current time
        count = card.currentTime.time - card.time.time
        // This shows the starting value before the first tick, which comes a second later.
        // Example: time 10:00:00 and currentTime 10:05:00 give 300000 ms, and three ticks later
        // count is 303000.
        onCountChanged()
        Flowable.interval(1000L, 1000L, TimeUnit.MILLISECONDS).xsubscribe(Consumer<Long> {
            count += 1000
            onCountChanged()
        }).addTo(disposables)
    }

    private fun onCountChanged() {
        // Math.abs keeps the shown duration positive if currentTime is earlier than time. The ?.
        // calls skip the update once the view is gone.
        view?.tv_card_time?.text = Math.abs(count).prettyDuration()
    }

    private fun onPaid(resource: Resource<ApiPaymentBO>?) {
        // A null resource or status returns before anything is shown; a loading status does
        // nothing.
        when (resource?.status ?: return) {
            // Any resultType other than 1 or 2 is ignored.
            Status.SUCCESS -> when (resource.data?.resultType) {
                // 付款成功
                1 -> PayOrderSuccessActivity.start(context!!, card.price.prettyPriceFormat())
                // 需要充值
                2 -> RechargeActivity.launchForResult(this, resource.data?.bizType, resource.data?.bizIds,
                    card.price.prettyPriceFormat(), REQUEST_RECHARGE)
            }
            Status.ERROR -> toastResource(resource.message)
            Status.LOADING -> {
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // userVisibleHint can change before the view exists, so the height is posted only when the
        // fragment is also resumed. By then view!! has a value.
        if (userVisibleHint && isResumed) {
            val height = ProUtils.getLayoutParamsHeight(view!!.findViewById<LinearLayout>(R.id.ll_father))
            EventBus.getDefault().post(EventMessageBO(10001, height))
        }
    }
}
