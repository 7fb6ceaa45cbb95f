/*
 * Runs a recharge screen that is started for a result, with an optional business type, business
 * ids, fixed amount and order id. When no amount is passed, it loads preset amounts from
 * RechargeViewModel into a grid; the user then picks one or types a sum. Tapping recharge checks
 * the input, gets a payment method from the embedded RechargeFragment and calls
 * viewModel.recharge. The payResult LiveData drives the button and progress bar, and on SUCCESS
 * PayAgent carries out the payment. The amount field and the isFixedAmount flag coordinate the
 * grid selection with the text watcher.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager

import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.RechargeAmountAdapter
import com.dralavex.smart.parking.client.model.ApiPayAmountBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.common.ApiException
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status.ERROR
import com.dralavex.smart.parking.common.Status.LOADING
import com.dralavex.smart.parking.common.Status.SUCCESS
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.fragment.RechargeFragment
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.viewmodel.RechargeViewModel
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import com.dralavex.smart.parking.vo.PayAmountVO
import kotlinx.android.synthetic.main.activity_recharge.*
import org.jetbrains.anko.toast

import java.math.BigDecimal

class RechargeActivity:BaseActivity(){

    /**
     * Assigned in onCreate before initEvent, because the observers read it as soon as they are
     * registered.
     */
    private lateinit var viewModel:RechargeViewModel
    private var payType:String? = null
    private var bizType: Int? = null
    private var bizIds: String? = null
    /**
     * When non-null, this is the order's fixed amount: the preset list is never loaded, the input
     * is hidden, and this value is what gets paid.
     */
    private var amount: String? = null
    //检测用户是否选择固定金额还是自定义金额
    private var isFixedAmount: Boolean = false
    private var rechargeAmountAdapter = RechargeAmountAdapter()

    /**
     * Null means there is no order; an extra of 0 is treated the same as a missing one.
     */
    private var orderId:Long? = null

    companion object {

        const val EXTRA_BIZ_TYPE = "BIZTYPE"
        const val EXTRA_BIZ_IDS = "BIZIDS"
        const val EXTRA_AMOUNT = "AMOUNT"
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        /**
         * A missing extra yields getLongExtra's default of 0, which maps to null, so an order id
         * of 0 cannot be told apart from no order.
         */
        fun resolve(data:Intent):Long?{
            val orderId = data.getLongExtra(RESULT_ORDER_ID, 0)
            return if (orderId == 0L) null else orderId
        }

        /**
         * A null orderId leaves getLongExtra in onCreate falling back to 0, which onCreate turns
         * back into null.
         */
        fun launchForResult(activity: Activity,bizType: Int?,bizIds:String?,amount:String,requestCode:Int,orderId:Long? = null){
            val intent = Intent(activity, RechargeActivity::class.java)
            intent.putExtra(EXTRA_BIZ_IDS,bizIds)
            intent.putExtra(EXTRA_BIZ_TYPE,bizType)
            intent.putExtra(EXTRA_AMOUNT,amount)
            intent.putExtra(EXTRA_ORDER_ID,orderId)
            activity.startActivityForResult(intent,requestCode)
        }

        /**
         * Never carries an order id, so the recharge-rule row is always hidden for screens started
         * from a fragment.
         */
        fun launchForResult(fragment: Fragment,bizType: Int?,bizIds:String?,amount:String,requestCode:Int){
            val intent = Intent(fragment.context, RechargeActivity::class.java)
            intent.putExtra(EXTRA_BIZ_IDS,bizIds)
            intent.putExtra(EXTRA_BIZ_TYPE,bizType)
            intent.putExtra(EXTRA_AMOUNT,amount)
            intent.putExtra(EXTRA_ORDER_ID,null as Long?)
            fragment.startActivityForResult(intent,requestCode)
        }

        const val RESULT_ORDER_ID = "RESULT_ORDER_ID"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        viewModel = initViewModel(RechargeViewModel::class.java)
        bizIds = intent.getStringExtra(EXTRA_BIZ_IDS)
        amount = intent.getStringExtra(EXTRA_AMOUNT)
        // Defaults to 0, so a bizType launched as null arrives here as 0, not null.
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE,0)
        orderId = intent.getLongExtra(EXTRA_ORDER_ID,0)
        orderId = if (orderId == 0L) null else orderId
        // Views and the fragment are set up first, then the observers, and only then is loading
        // triggered, so the first emission finds the views ready.
        initView()
        initEvent()
        refresh()
    }
    private fun refresh(){
        // Loads the preset amounts only when there is no fixed amount; in fixed mode payAmountList
        // never emits.
        amount?: run {
            viewModel.loadPayAmountList()
        }
    }

    private fun initEvent() {
        viewModel.payAmountList.observe(this, Observer {
            onPayAmountChanged(it)
        })
        viewModel.payResult.observe(this, Observer {
            onPayResultChanged(it)
        })
    }

    private fun onPayResultChanged(it: Resource<ApiPayResultBO>?) {
        it?.let {res->
            when(res.status){
                SUCCESS->{
                    // Re-enabled before PayAgent runs, and the progress indicator is hidden once
                    // the pay call has been started, or at once when there is nothing to pay.
                    tv_recharge.isEnabled = true
                    // The bank card id comes from the payment chosen in the last recharge call.
                    // The result intent is set before finish so the caller receives the order id.
                    res.data?.let {payResult->
                        PayAgent.instance.pay(this,payResult,viewModel.lastPaymentVO?.bankCardBo?.id?.toString(),{
                            toast("支付成功")
                            setResult(Activity.RESULT_OK,Intent().putExtra(RESULT_ORDER_ID,orderId))
                            viewModel.lastPayAmount?.let {
                                PayOrderSuccessActivity.start(this,it.prettyPriceFormat(),false)
                            }
                            finish()
                        },{
                            toast(it)
                        })
                    }
                    appbar.hideProgress()
                }
                LOADING->{
                    tv_recharge.isEnabled = false
                    appbar.showProgress()
                }
                ERROR->{
                    // Only ApiException messages are shown; any other error just re-enables the
                    // button.
                    if (res.exception is ApiException){
                        res.exception!!.message?.let {
                            toast(it)
                        }
                    }
                    tv_recharge.isEnabled = true
                    appbar.hideProgress()
                }
            }
        }
    }

    private fun onPayAmountChanged(it: Resource<List<ApiPayAmountBO>>?) {
        it?: return
        when(it.status){
            SUCCESS->{
                it.data?.let {
                    rcv_amount.visible()
                    ll_pay_amount.visible()
                    // The container is shown first and then hidden again for an empty list, while
                    // the grid itself stays visible.
                    if (it.isEmpty()){
                        ll_pay_amount.gone()
                    }
                    rechargeAmountAdapter.setNewData(BeanUtils.copy(it,PayAmountVO::class.java))
                }
                amount?.let {
                    edt_pay_amount.setText(it)
                }
            }
            else -> {
                // Both LOADING and ERROR hide the preset container.
                ll_pay_amount.gone()
            }
        }
    }

    /**
     * 支付
     */
    private fun pay() {

        // With no fixed amount, the input must parse as a BigDecimal: "12.5" passes, but "" or
        // "abc" stops with a toast.
        val edPayAmount = edt_pay_amount.text.toString().trim()

        //输入价格
        if (edPayAmount.toBigDecimalOrNull()==null&&amount==null) {
            toast("请输入金额")
            return
        }

        //限制自定义金额必须不能低于固定金额
        amount?.let {
            // Empty input is let through, because the fixed amount is paid anyway. For example,
            // with amount "20", typing "15" is rejected.
            if (edPayAmount.isNotEmpty()&&edPayAmount.toDouble() < it.toDouble()) {
                toast("输入金额不得少于订单金额")
                return
            }
        }

        (supportFragmentManager.findFragmentById(R.id.rechargeFragment) as RechargeFragment).pay {
            if (amount != null){
                viewModel.recharge(bizIds,bizType,BigDecimal(amount!!.trim()),it.mark,it)
            }else{
                viewModel.recharge(bizIds,bizType,BigDecimal(edPayAmount),it.mark,it)
            }
        }
    }

    /**
     * Also tells RechargeFragment to ignore three payment method keys, so it does not offer those
     * methods on this screen.
     */
    private fun initView() {
        initClickEvents()
        initRechargeAmount()
        initInputPayAmount()
        if (orderId == null){
            ll_recharge_rule.gone()
        }
        // Fixed-amount mode replaces the grid and the input field with a read-only display of the
        // amount.
        if (amount != null){
            rcv_amount.gone()
            ll_edt.gone()
            ll_notModify.visible()
            txt_amount.text = amount
        }
        (supportFragmentManager.findFragmentById(R.id.rechargeFragment) as RechargeFragment).ignore = arrayOf<String>(
                "electronic_coupon",
                "balance",
                "quik_pay"
        )
    }

    private fun initInputPayAmount() {
        // textChanges emits the current text once on subscribe, so the selection is cleared at
        // start. The subscription is owned by disposables.
        edt_pay_amount.textChanges().subscribe {
            val text = it.toString()
            // Each setText emits again, so leading zeros are stripped one at a time: "007" becomes
            // "07", then "7".
            if (text.isNotEmpty() && text[0] == '0') {
                val substring = text.substring(1)
                edt_pay_amount.setText(substring)
                edt_pay_amount.setSelection(substring.length)
            }
            // A manual edit clears the grid selection. A setText coming from a grid pick arrives
            // with the flag true, which keeps the selection for that one emission and resets the
            // flag.
            if (!isFixedAmount) {
                rechargeAmountAdapter.clearSelect()
            } else
                isFixedAmount = false
            checkIsPayAvailable()
        }.addTo(disposables)
    }

    private fun initRechargeAmount() {
        rcv_amount.adapter = rechargeAmountAdapter
        // Three columns, with 5dp spacing between grid items.
        rcv_amount.layoutManager = GridLayoutManager(rcv_amount.context, 3, GridLayoutManager.VERTICAL, false)
        rcv_amount.addItemDecoration(GridSpaceItemDecoration(3, PixelUtils.dp2px(5), true))
        rechargeAmountAdapter.setOnItemSelectedListener {
            // The flag is set before setText so the text watcher sees the change as a grid pick
            // rather than a manual edit.
            isFixedAmount = true
            edt_pay_amount.setText(it.amount.toString())
        }
    }

    private fun initClickEvents() {
        // Opens the recharge agreement page in a WebViewActivity.
        ll_recharge_rule.antiQuickClick{
            WebViewActivity.launch(this,"充值协议","https://member-api.parking.example/api/guide_detail_app?id=4")
        }
        tv_recharge.antiQuickClick {
            pay()
        }
        // The three pay buttons act as a single-choice group: each one selects itself, deselects
        // the other two and records a payType.
        alipay.antiQuickClick {
            alipay.isSelected = true
            wxpay.isSelected = false
            union_pay.isSelected = false
            payType = "alipay_app"
            checkIsPayAvailable()
        }
        wxpay.antiQuickClick {
            alipay.isSelected = false
            wxpay.isSelected = true
            union_pay.isSelected = false
            payType = "wx_app"
            checkIsPayAvailable()
        }
        union_pay.antiQuickClick {
            alipay.isSelected = false
            wxpay.isSelected = false
            union_pay.isSelected = true
            payType = "wx_app"
            checkIsPayAvailable()
        }
    }

    private fun checkIsPayAvailable() {
    }

}
