/*
 * Shows one parking order, loaded by its order code, and lets the user pay an overdue amount from
 * their account balance, request an invoice or file an appeal. onCreate binds the view model's
 * parkingRecord data to onRefreshUI through the refresh base class, and each refresh reloads both
 * the record and the user info. The balance comes separately through userInfo and is cached in
 * balancePrice. payMent compares that balance with the record's overPrice before asking the view
 * model to pay, and the payResult observer then hands the server result to PayAgent and refreshes
 * after a successful payment.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.bumptech.glide.Glide
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.CostFlowAdapter
import com.dralavex.smart.parking.app.Constants
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.dialog.RechargeDialog
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyDurationChinese
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.isZero
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.viewmodel.ParkingRecordDetailViewModel
import com.dralavex.smart.parking.vo.PaymentVO

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_parking_record_detail.*
import org.jetbrains.anko.textResource

/**
 * 停车记录详情
 */
class ParkingRecordDetailActivity : RefreshActivity() {
    companion object {
        /**
         * Key under which launch stores the order code; onCreate reads it back into the non-null
         * orderCode.
         */
        const val EXTRA_ORDER_CODE = "EXTRA_ORDER_CODE"

        /**
         * Request code passed to MakeInvoiceActivity.launchForResult in makeInvoice.
         */
        private const val REQUEST_MAKE_INVOICE = 1001
        private const val REQUEST_PAY_ORDER = 1002

        fun launch(context: Context, orderCode: String) {
            val intent = Intent(context, ParkingRecordDetailActivity::class.java)
            intent.putExtra(EXTRA_ORDER_CODE, orderCode)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: ParkingRecordDetailViewModel
    private lateinit var orderCode: String
    /**
     * Last non-null record shown by onRefreshUI; while it is null, payMent and makeInvoice do
     * nothing.
     */
    private var record: ApiParkingRecordBO? = null
    private lateinit var costFlowAdapter: CostFlowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_record_detail)
        viewModel = initViewModel(ParkingRecordDetailViewModel::class.java)
        orderCode = intent.getStringExtra(EXTRA_ORDER_CODE)
        // orderCode is read before startRefresh because onRefreshStart needs it, and initView runs
        // before the data binding because onRefreshUI writes into the lateinit costFlowAdapter.
        initView()
        initEvent()
        bindRefreshData(viewModel.parkingRecord, ::onRefreshUI)
        startRefresh()
    }

    private fun initEvent() {
        viewModel.payResult.observe(this, Observer { onPayOrder(it) })
        viewModel.userInfo.observe(this, Observer { onUserInfoChanged(it) })
    }

    /**
     * Stays zero until a user info load succeeds with data; loading and error states keep the
     * previous value.
     */
    private var balancePrice: BigDecimal = BigDecimal.ZERO

    private fun onUserInfoChanged(resource: Resource<ApiUserInfoBO>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                resource.data?.let {
                    balancePrice = it.balance
                }
            }
            else -> {}
        }
    }

    /**
     * Drives the pay button from the payment state. LOADING disables it so another tap cannot
     * start a second payment, and SUCCESS or ERROR enables it again. On success the result goes to
     * PayAgent, and its success callback shows a toast and refreshes so the new order status is
     * loaded; its second callback does nothing.
     */
    private fun onPayOrder(resource: Resource<ApiPayResultBO>?) {
        when (resource?.status) {
            Status.SUCCESS ->{
                tv_pay_order.text = "去缴费"
                tv_pay_order.isEnabled = true
                resource.data?.let {
                    // The card id is null when lastPaymentVO or its bankCardBo is missing, because
                    // the safe-call chain stops there.
                    PayAgent.instance.pay(
                        this@ParkingRecordDetailActivity,
                        it,
                        viewModel.lastPaymentVO?.bankCardBo?.id?.toString(),
                        {
                            Toast.makeText(
                                this@ParkingRecordDetailActivity,
                                "支付成功",
                                Toast.LENGTH_SHORT
                            )
                                .apply {
                                    show()
                                }
                            startRefresh()
                        },
                        {})
                }
            }
            Status.ERROR -> {
                this@ParkingRecordDetailActivity.toastError(resource)
                tv_pay_order.text = "去缴费"
                tv_pay_order.isEnabled = true
            }
            Status.LOADING -> {
                tv_pay_order.text = "支付中..."
                tv_pay_order.isEnabled = false
            }
            else -> {}
        }
    }

    private fun initView() {
        costFlowAdapter = CostFlowAdapter()
        rcv_cost_flow.adapter = costFlowAdapter
        rcv_cost_flow.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        initClickEvents()
    }

    private fun initClickEvents() {
        // Hidden until the first record arrives; onRefreshUI makes it visible.
        appbar.tvRightText.gone()
        tv_make_invoice.antiQuickClick {
            makeInvoice()
        }
        appbar.tvRightText.antiQuickClick {
            makeAppeal()
        }
        tv_pay_order.antiQuickClick {
            payMent()
        }
    }

    /**
     * Example: with a balance of 10.00 and an overPrice of 12.50, the user is sent to
     * RechargeActivity. With a balance of 20.00, a PaymentVO marked "balance" is built and passed
     * to payOrder.
     */
    private fun payMent(){
        if(this.record != null){
            // This uses BigDecimal.compareTo, so 10.0 and 10.00 count as equal.
            if (balancePrice < record!!.overPrice){
                Toast.makeText(this,"余额不足，将跳转至充值界面", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this,RechargeActivity::class.java))
            }else{
                val vo = PaymentVO()
                vo.name = "余额"
                vo.balance = balancePrice
                // The comparison is strict: a balance of 12.50 against an overPrice of 12.50
                // passes the check above but leaves enabled false.
                vo.enabled = (balancePrice.toFloat() > record!!.overPrice.toFloat())
                vo.iconRes = R.drawable.ic_payment_balance
                vo.description = "账户余额$balancePrice"
                vo.mark = "balance"
                viewModel.payOrder(orderCode, vo.mark, vo)
            }
        }
    }


    private fun showPaymentDialog() {
        record?.let {
            val dialog = RechargeDialog.newInstance(it.overPrice, ignore = null)
            dialog.show(supportFragmentManager, ::payOrder)
        }
    }

    private fun payOrder(it: PaymentVO) {
        viewModel.payOrder(orderCode, it.mark, it)
    }

    private fun makeAppeal() {
        // Status 40 counts as already appealed. When no record has loaded yet, the value is null,
        // which is not 40, so the feedback screen still opens.
        if (viewModel.parkingRecord.value?.data?.orderStatus != 40) {
            FeedbackActivity.launch(this, FeedbackActivity.TYPE_ORDER, orderCode)
        } else {
            Toast.makeText(this, "此订单已申诉", Toast.LENGTH_SHORT).show()
        }
    }

    private fun makeInvoice() {
        record?.let {
            /**
             * The invoice reference is the record id followed by "-1", and the amount is
             * totalPayPrice formatted.
             */
            MakeInvoiceActivity.launchForResult(
                this,
                "${it.id}-1",
                it.totalPayPrice.prettyPriceFormat(),
                "*停车费*  ",
                REQUEST_MAKE_INVOICE
            )
        }
    }

    /**
     * Called by the refresh base class each time a refresh starts, so the record and the balance
     * reload together.
     */
    override fun onRefreshStart() {
        viewModel.loadParkingRecordDetail(orderCode)
        viewModel.loadUserInfo()
    }

    /**
     * A null record is ignored, so the screen keeps whatever it showed last.
     */
    private fun onRefreshUI(record: ApiParkingRecordBO?) {
        if (record != null) {
            this.record = record
            appbar.tvRightText.visible()
            tv_plate.text = record.numberPlate
            tv_address.text = record.carParkName
            if(record.lotCode == null){
                tv_plot_code.gone()
            }else{
                tv_plot_code.text = getString(R.string.parking_record_detail_lot_code, record.lotCode)
            }
            lv_order_code.setValue(record.orderCode)
            // Milliseconds between entry and exit. Example: entry at 10:00 and exit at 11:30 gives
            // 5,400,000.
            val duration = record.leaveTime.time - record.comeTime.time
            lv_duration.setValue(duration.prettyDurationChinese())
            lv_come_time.setValue(record.comeTime.prettyFullFormat())
            lv_leave_time.setValue(record.leaveTime.prettyFullFormat())
            // Comparing with true treats a null creditIs like false and leaves the discount row
            // untouched.
            if(record.creditIs == true){
                lv_discount.visible()
                if(record.creditDiscountPrice.isZero()){
                    lv_discount.setValue("无折扣")
                }else{
                    lv_discount.setValue("- ${record.creditDiscountPrice.prettyPriceWithCurrencySign()}" +
                        "(${record.creditDiscount.prettyPriceFormat()}折)")
                }
            }
            val dataList = record.listPayLog
            // A null or empty payment log hides both the cost flow list and its header.
            if(dataList != null && dataList.isNotEmpty()){
                ll_cost_flow.visible()
                costFlowAdapter.setNewData(record.listPayLog)
            }else{
                ll_cost_flow.gone()
                rl_cost_accounting_header.gone()

            }
            lv_total_cost.setValue(record.totalPrice.prettyPriceFormat())
            lv_real_pay_cost.setValue(record.totalPayPrice.prettyPriceFormat())
            lv_need_pay_cost.setValue(record.shouldPayPrice.prettyPriceFormat())
            if (record.couponPrice != null) {
                lv_coupon_cost.setValue(record.couponPrice.prettyPriceFormat())
            }

            lv_order_status.setValue(Constants.ORDER_STATUS[record.orderStatus])
            // 进场图片
            if(record.inImage != null){
                in_img_ll.visible()
                // Image URLs are comma-separated. Splitting a string without commas yields one
                // element, so index 0 always exists, and any entries after the second are ignored.
                val inImgArr = record.inImage.split(",")
                if(inImgArr.size >= 2){
                    Glide.with(this).load(inImgArr[0]).into(high_in_img_1)
                    Glide.with(this).load(inImgArr[1]).into(high_in_img_2)
                }else{
                    Glide.with(this).load(inImgArr[0]).into(high_in_img_1)
                    high_in_img_2.gone()
                }
            }
            // 出场图片
            if(record.outImage != null){
                out_img_ll.visible()
                val outImgArr = record.outImage.split(",")
                if(outImgArr.size >= 2){
                    Glide.with(this).load(outImgArr[0]).into(high_out_img_1)
                    Glide.with(this).load(outImgArr[1]).into(high_out_img_2)
                }else{
                    Glide.with(this).load(outImgArr[0]).into(high_out_img_1)
                    high_out_img_2.gone()
                }
            }

            // Status 20 switches the label to the overdue text and shows overPrice in both cost
            // views. Every other status shows shouldPayPrice.
            if (record.orderStatus != 20) {
                tv_park_cost_label.textResource = R.string.parking_record_park_cost
                tv_park_cost.text = record.shouldPayPrice.prettyPriceWithCurrencySign()
            } else {
                tv_park_cost_label.textResource = R.string.parking_record_overdue_cost
                tv_park_cost.text = record.overPrice.prettyPriceWithCurrencySign()
                tv_need_pay_cost.text = record.overPrice.prettyPriceWithCurrencySign()
            }
            // An overPrice of 0.50 shows the overdue row; a zero one hides it again after a
            // refresh. The same holds for the reduce row below.
            if(!record.overPrice.isZero()){
                lv_overdue_cost.visible()
                lv_overdue_cost.setValue(record.overPrice.prettyPriceFormat())
            }else{
                lv_overdue_cost.gone()
            }
            if(!record.systemReducePrice.isZero()){
                lv_reduce_cost.visible()
                lv_reduce_cost.setValue(record.systemReducePrice.prettyPriceFormat())
            }else{
                lv_reduce_cost.gone()
            }
            // The recharge and invoice rows are reset before the status switch, so a refresh that
            // changes the status does not leave earlier rows showing.
            ll_recharge.gone()
            ll_make_invoice.gone()
            appbar.tvRightText.visible()
            // Statuses 30 to 49 show the invoice row only when the whole-unit part of
            // totalPayPrice is non-zero: 0.80 truncates to 0 and stays hidden, while 3.20 shows
            // it. Statuses 5 and 20 show the recharge row instead.
            when (record.orderStatus) {
                in 30 until 50 -> {
                    if (record.totalPayPrice.toInt() != 0) {
                        ll_make_invoice.visible()
                    }
                }
                5,
                20 -> {
                    ll_recharge.visible()
                }
                50 -> {
                    ll_make_invoice.gone()
                }
            }
            // A zero or negative shouldPayPrice hides the invoice row whatever the status.
            if(record.shouldPayPrice <= BigDecimal.ZERO){
                ll_make_invoice.gone()
            }
        }
    }

    /**
     * Running on every resume means that coming back from RechargeActivity or the payment flow
     * reloads the balance. loadUserInfo also runs again inside onRefreshStart.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadUserInfo()
        startRefresh()
    }

}
