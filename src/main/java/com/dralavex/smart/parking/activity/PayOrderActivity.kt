/*
 * Shows the parking order for a number plate, applies a coupon and pays the amount due. onCreate
 * reads the plate, parking code and trade number from the intent. Each refresh asks the view model
 * for the order, and onOrderChanged stores it, starts a coupon lookup and fills the views. The
 * coupon amount handler then works out the amount due and which payment methods can be used.
 * Paying runs checkPay, then checkPayOrder, then either payOrder at once or a confirmation dialog
 * whose OK result calls payOrder, and the view model's pay result goes to PayAgent.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.Toast
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiRoadOrderBO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyFormat
import com.dralavex.smart.parking.extension.prettyFullDurationChinese
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.isZero
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.fragment.RechargeFragment
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.viewmodel.PayOrderViewModel
import com.dralavex.smart.parking.vo.PayOrderVO
import com.dralavex.smart.parking.vo.PaymentVO
import com.yizisu.basemvvm.utils.textFrom
import kotlinx.android.synthetic.main.activity_pay_order.*
import java.math.BigDecimal

class PayOrderActivity : RefreshActivity() {

    private lateinit var viewModel: PayOrderViewModel

    private var numberPlate = ""
    private var parkingCode: String? = null
    private var outTradeNo: String? = null
    /**
     * Set only in onOrderChanged. The coupon amount handler, the click handlers and
     * onActivityResult all read it, so they rely on an order having loaded first.
     */
    private lateinit var order: ApiRoadOrderBO
    /**
     * Copy of the order price from the last order load; checkPay subtracts the coupon from it.
     */
    private var price: BigDecimal? = null
    /**
     * Coupon confirmed by a successful coupon amount; payOrder sends this one, not the pending
     * one.
     */
    private var couponId: Long? = null
    /**
     * Coupon asked for by loadCoupon but not yet confirmed. A successful amount moves it into
     * couponId; a failed lookup leaves the previous couponId as it was.
     */
    private var tempCouponId: Long? = null
    /**
     * Discount from the last successful coupon amount; null until then, and checkPay counts null
     * as zero.
     */
    private var couponAmount: BigDecimal? = null
    private lateinit var paymentAdapter: RechargeFragment.RechargeAdapter
    private var balance: BigDecimal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order)
        viewModel = initViewModel(PayOrderViewModel::class.java)
        // A missing extra becomes an empty string, so the check below catches both cases.
        numberPlate = intent.getStringExtra(EXTRA_NUMBER_PLATE) ?: ""
        parkingCode = intent.getStringExtra(EXTRA_PARKING_CODE)
        outTradeNo = intent.getStringExtra(EXTRA_OUTTRADENO)
        if (StringUtils.isEmpty(numberPlate)) {
            Log.e(TAG, "numberPlate is required")
            finish()
            return
        }
        // initData runs last, so the first load starts after the click handlers, the payment
        // fragment and the observers are in place.
        initView()
        initEvent()
        initData()
    }

    /**
     * Reloads the order for the plate; parkingCode may be null when the intent had none.
     */
    override fun onRefreshStart() {
        viewModel.loadOrderDetail(numberPlate, parkingCode)
    }

    private fun initData() {
        startRefresh()
    }

    private fun initEvent() {
        // Order results go to onOrderChanged, and each of the other three view model streams has
        // its own handler.
        bindRefreshData(viewModel.payOrderVO, ::onOrderChanged)
        viewModel.coupon.observe(this, {
            onCouponChanged(it)
        })
        viewModel.couponAmount.observe(this, {
            onCouponAmountChanged(it)
        })
        viewModel.payResult.observe(this, {
            onPayResultChanged(it)
        })
    }

    /**
     * Only a SUCCESS with data does anything here. onCouponChanged also calls this directly,
     * wrapping the coupon's amount as a success.
     */
    private fun onCouponAmountChanged(resource: Resource<BigDecimal>?) {
        resource ?: return
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { amount ->
                    couponAmount = amount
                    // A successful amount confirms the pending coupon and clears it, so it is not
                    // applied twice.
                    tempCouponId?.let {
                        couponId = it
                        tempCouponId = null
                    }
                    tv_coupon_amount.text = "-¥ ${amount.prettyPriceFormat()}"
                    // The amount due is the order price less the coupon, floored at zero. Price
                    // 10.00 with coupon 3.00 gives 7.00; with coupon 12.00 the result -2.00 is not
                    // above 0, so 0 is used.
                    val outBelowCost = order.price.subtract(amount).let {
                        if (it.toFloat() > 0) {
                            it
                        } else {
                            BigDecimal.ZERO
                        }
                    }
                    //处理信用打折信息
                    if(order.creditIs == true){
                        (discountTv.parent as ViewGroup).visible()
                        discountTv.textFrom(
                                if (!order.creditDiscountPrice.isZero()) "- ${order.creditDiscountPrice.prettyPriceWithCurrencySign()}(${order.creditDiscount.prettyPriceFormat()}折)"
                                else "无折扣"
                        )
                    }

                    tv_origin_cost.text = order.beforDiscountPrice?.prettyPriceWithCurrencySign()
                    // Payments come from the view model's latest order value and may be null, in
                    // which case setPayText skips both loops.
                    val payments = viewModel.payOrderVO.value?.data?.payments
                    setPayText(outBelowCost, payments)
                }
            }
            else -> {}
        }
    }

    /**
     * Shows the amount due, decides which payment methods can be selected, then gives the list to
     * the payment fragment.
     */
    private fun setPayText(payCost: BigDecimal, payments: List<PaymentVO>?) {
        tv_need_pay_cost.text = payCost.prettyPriceWithCurrencySign()
        // Nothing is due: every method is disabled and only the one marked "balance" stays
        // checked.
        if (payCost <= BigDecimal(0)) {
            payments?.forEach {
                it.enabled = false
                it.isChecked = it.mark == "balance"
            }
        } else {
            // A method with a balance or an electronic coupon balance is enabled only if that
            // balance covers the amount due. For example, balance 5.00 against 7.00 due disables
            // it. Methods with neither value keep their current flag.
            payments?.forEach {
                it.balance?.let { balance -> it.enabled = balance >= payCost }
                it.electronicCouponBalance?.let { electronicCouponBalance -> it.enabled = electronicCouponBalance >= payCost }
            }
        }

        // 隐藏部分支付方式
        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).ignore = arrayOf(
            "electronic_coupon",
            "alipay_app",
            "quik_pay",
            "wx_app"
        )

        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).setNewDataPreAdapter(
            payments
        )
    }

    /**
     * LOADING locks the button while a payment is in progress. ERROR unlocks it and shows the
     * error. SUCCESS hands the result to PayAgent.
     */
    private fun onPayResultChanged(resource: Resource<ApiPayResultBO>?) {
        resource ?: return
        when (resource.status) {
            Status.SUCCESS -> {
                // The bank card id comes from the payment the view model used last. On success,
                // the amount due shown on screen is passed to the success page and this screen
                // closes.
                resource.data?.let { payResult ->
                    PayAgent.getInstance().pay(
                        this, payResult,
                        bankCardId = viewModel.lastPaymentVO?.bankCardBo?.id?.toString(),
                        success = {
                            btn_pay_bt.isEnabled = true
                            btn_pay_bt.text = "去支付"
                            PayOrderSuccessActivity.start(this, tv_need_pay_cost.text.toString())
                            finish()
                        },
                        error = {
                            Toast.makeText(this, "支付失败$it", Toast.LENGTH_SHORT).show()
                            btn_pay_bt.isEnabled = true
                            btn_pay_bt.text = "去支付"
                        }
                    )
                }
            }
            Status.LOADING -> {
                btn_pay_bt.text = "支付中..."
                btn_pay_bt.isEnabled = false
            }
            Status.ERROR -> {
                btn_pay_bt.isEnabled = true
                btn_pay_bt.text = "去支付"
                toastError(resource)
            }
        }
    }

    /**
     * Drives the refresh spinner and turns the server's coupon choice into a coupon amount.
     */
    private fun onCouponChanged(resource: Resource<ApiParkingAmountBO>?) {
        resource ?: return
        when (resource.status) {
            Status.SUCCESS -> {
                refresh_layout?.setRefreshing(false)
                resource.data?.let {
                    // Stores the server's coupon first. If a coupon is pending, the amount handler
                    // then replaces it: pending 5 with server 7 ends with couponId 5.
                    couponId = it.userCouponId
                    onCouponAmountChanged(Resource.success(it.couponAmount))
                }
            }
            // On failure the label changes, but couponId and couponAmount keep their earlier
            // values.
            Status.ERROR -> {
                tv_coupon_amount.text = "暂无可使用优惠券"
                refresh_layout?.setRefreshing(false)
            }
            Status.LOADING -> {
                refresh_layout?.setRefreshing(true)
            }
        }
    }

    fun onOrderChanged(payOrderVO: PayOrderVO?) {
        payOrderVO ?: return
        btn_pay_bt.visible()
        order = payOrderVO.order
        // order must be assigned before the coupon lookup, because the coupon amount handler reads
        // order.price. A coupon already chosen is kept on a reload.
        loadCoupon(order.orderCode, tempCouponId ?: couponId)
        // Shows the full price first. The coupon amount handler later replaces it with the
        // discounted amount.
        setPayText(order.price, payOrderVO.payments)
        // The balance is taken from the first payment entry; checkPay compares it with the order
        // price less the coupon.
        balance = payOrderVO.payments[0].balance
        price = order.price
        lv_park_name.value = order.carParkName

        if (order.inImage != null) {
            in_img_ll.visible()
            // The entry photos are a comma-separated list, and only the first two are shown.
            // "a,b,c" loads a and b; a single URL hides the second view.
            val inImages = order.inImage.split(",")
            if (inImages.size >= 2) {
                Glide.with(this)
                        .load(inImages[0])
                        .into(high_in_img_1)
                Glide.with(this)
                        .load(inImages[1])
                        .into(high_in_img_2)
            } else {
                Glide.with(this)
                        .load(inImages[0])
                        .into(high_in_img_1)
                high_in_img_2.gone()
            }
        }

        if (order.outImage != null) {
            out_img_ll.visible()
            // Same handling as the entry photos, for the exit photos.
            val outImages = order.outImage.split(",")
            if (outImages.size >= 2) {
                Glide.with(this)
                        .load(outImages[0])
                        .into(high_out_img_1)
                Glide.with(this)
                        .load(outImages[1])
                        .into(high_out_img_2)
            } else {
                Glide.with(this)
                        .load(outImages[0])
                        .into(high_out_img_1)
                high_out_img_2.gone()
            }
        }

        //若有车位编号，则进行显示
        if(!order.lotCode.isNullOrBlank()){
            lv_park_name.value = "${order.carParkName}(${order.lotCode})"
        }

        lv_plate_number.value = order.numberPlate
        lv_come_time.value = order.comeTime.prettyFormat("yyyy-MM-dd HH:mm")
        // The parked time is the gap between the two timestamps' .time values, measured up to the
        // order's currentTime rather than the device clock.
        lv_park_time.value = (order.currentTime.time - order.comeTime.time).prettyFullDurationChinese()

        // A coupon already used on the order overrides the coupon label with its price.
        if (payOrderVO.order.useCoupon == true) {
            tv_coupon_amount.textFrom("￥ ${payOrderVO.order.couponPrice.prettyPriceFormat()}(已使用)")
        }
    }

    private fun initView() {
        //给原价加上一条横线
        tv_origin_cost.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        initClickEvents()
        initPayments()
        emptyHintMsgTv.text = "未查询到${numberPlate}的订单信息"
    }

    /**
     * Turns off the fragment's own loading, because the payments come from the order through
     * setPayText. The adapter is kept so payOrder can read the checked payment.
     */
    private fun initPayments() {
        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).apply {
            this.isNeedLoadData = false
        }
        paymentAdapter = (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).rechargeAdapter
    }

    private fun initClickEvents() {
        tv_charging_rule.antiQuickClick {
            HtmlActivity.launch(this, "收费规则", order.chargeRule)
        }

        // The coupon picker opens only once a coupon is known. The picked coupon comes back
        // through onActivityResult under REQUEST_COUPON.
        tv_coupon_amount.antiQuickClick {
            couponId?.let { couponId ->
                OrderCouponActivity.start(this, REQUEST_COUPON, order.orderCode)
            }
        }
        btn_pay_bt.setOnClickListener {
            checkPay()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled. Both confirmation requests end in the same payOrder call.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_COUPON -> {
                    val couponBO = OrderCouponActivity.resolve(data)
                    couponBO?.let {
                        // The picked coupon goes through loadCoupon, so it stays pending until its
                        // amount arrives.
                        loadCoupon(order.orderCode, it.id)
                    }
                }
                REQUEST_CONFIRM_BALANCE_PAY -> {
                    payOrder()
                }
                REQUEST_CONFIRM_ELECTRONIC_COUPON_PAY -> {
                    payOrder()
                }
            }
        }
    }

    /**
     * With no id, the view model asks for the order's coupon without naming one; with an id, that
     * id is recorded as pending first.
     */
    private fun loadCoupon(orderCode: String, couponId: Long? = null) {
        if (couponId == null) {
            viewModel.loadCoupon(orderCode)
        } else {
            tempCouponId = couponId
            viewModel.loadCoupon(orderCode, couponId)
        }
    }

    /**
     * Relies on the payment adapter having a checked payment. It sends the confirmed coupon and
     * the trade number from the intent.
     */
    private fun payOrder() {
        val payment = paymentAdapter.checkedPayment!!
        viewModel.payOrder(order.orderCode, payment, couponId, outTradeNo)
    }

    /**
     * The fragment's pay callback supplies the chosen payment. App and quick-pay marks pay at
     * once, while balance and electronic coupon payments first open a confirmation dialog. The
     * electronic coupon dialog shows the full order price, not the amount due.
     */
    private fun checkPayOrder() {
       (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).pay {payment  ->
            when (payment.mark) {
                "alipay_app", "quik_pay", "wx_app" -> {
                    payOrder()
                }
                "balance" -> {
                    DialogActivity.start(
                        this, REQUEST_CONFIRM_BALANCE_PAY,
                        "余额支付", tv_need_pay_cost.text.toString(), DialogActivity.CONTENT_TYPE_MONEY
                    )
                }
                "electronic_coupon" -> {
                    DialogActivity.start(
                        this, REQUEST_CONFIRM_ELECTRONIC_COUPON_PAY,
                        "电子券支付", order.price.prettyPriceWithCurrencySign(), DialogActivity.CONTENT_TYPE_MONEY
                    )

                }
            }
        }
    }

    /**
     * Example: balance 5.00, price 10.00 and coupon 3.00 give 7.00 due, and since 5.00 is less,
     * the recharge screen opens.
     */
    private fun checkPay(){
        // This uses the amount due, the order price less the applied coupon; a smaller balance sends
        // the user to recharge instead of paying.
        if (balance!! < price!!.subtract(couponAmount ?: BigDecimal.ZERO)) {
            Toast.makeText(this, "余额不足，将跳转至充值界面", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, RechargeActivity::class.java))
        } else {
            checkPayOrder()
        }
    }

    private fun paySuccess(){
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from recharge or the pickers shows fresh data.
        // On the first start, this runs as well as the load started in onCreate.
        startRefresh()
    }

    companion object {

        const val TAG = "PayOrderActivity"

        const val EXTRA_NUMBER_PLATE = "EXTRA_NUMBER_PLATE"
        const val EXTRA_PARKING_CODE = "EXTRA_PARKING_CODE"
        const val EXTRA_OUTTRADENO = "EXTRA_OUTTRADENO"

        /**
         * The request codes tell onActivityResult which screen returned: the coupon picker or one
         * of the two payment confirmations.
         */
        const val REQUEST_COUPON = 1001
        const val REQUEST_CONFIRM_BALANCE_PAY = 1002
        const val REQUEST_CONFIRM_ELECTRONIC_COUPON_PAY = 1003

        /**
         * Puts the three extras used by onCreate; outTradeNo may be null.
         */
        fun start(context: Context, numberPlate: String, parkingCode: String, outTradeNo: String?) {
            Intent(context, PayOrderActivity::class.java)
                .apply {
                    putExtra(EXTRA_NUMBER_PLATE, numberPlate)
                    putExtra(EXTRA_PARKING_CODE, parkingCode)
                    putExtra(EXTRA_OUTTRADENO, outTradeNo)
                }
                .let {
                    context.startActivity(it)
                }
        }
    }
}
