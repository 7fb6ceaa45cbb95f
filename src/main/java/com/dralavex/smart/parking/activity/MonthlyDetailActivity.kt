/*
 * Shows a monthly parking card plan passed in through intent extras and lets the user pay for it,
 * either as a purchase or as a renewal, then returns RESULT_OK once payment succeeds. onCreate
 * reads the extras, initEvent subscribes to three LiveData streams of the view model, and initView
 * fills in the labels, while onResume reloads user info each time the screen is shown. A
 * successful user-info load builds the payment list and assigns paymentAdapter. A pay tap runs
 * checkPay, then the payment check, then payOrder with openNew, then PayAgent. The payment field
 * carries the chosen method from checkPay to the check-result callback.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.dialog.HintDialog
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.fragment.RechargeFragment
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.viewmodel.MonthlyDetailViewModel
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.LabelView
import com.dralavex.smart.parking.vo.PaymentVO
import com.yizisu.basemvvm.utils.textFrom
import java.math.BigDecimal

class MonthlyDetailActivity : BaseActivity() {

    companion object {

        /**
         * Packs the plan details into extras and starts the screen for result with request as the
         * request code. planMoney travels as a string and is parsed with BigDecimal in onCreate,
         * so it must be a numeric string or onCreate throws NumberFormatException.
         */
        fun launchForResult(
            activity: Activity,
            plate: String,
            planMoney: String,
            monthlyCardName: String,
            packageTimeUnit: String,
            packageTime: Int,
            areaName: String,
            id: Long,
            monthlyParkCardId: Long,
            request: Int
        ) {
            val intent = Intent(activity, MonthlyDetailActivity::class.java)
            intent.putExtra(EXTRA_PLATE, plate)
            intent.putExtra(EXTRA_PLAN_MONEY, planMoney)
            intent.putExtra(EXTRA_CARD_NAME, monthlyCardName)
            intent.putExtra(EXTRA_TIME_UNIT, packageTimeUnit)
            intent.putExtra(EXTRA_TIME, packageTime)
            intent.putExtra(EXTRA_AREA_NAME, areaName)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_CARD_ID, monthlyParkCardId)
            // The request code is also stored as the type. initView compares it with
            // RenewMonthlyServiceActivity.REQUEST_CHARGE to choose the renewal title over the
            // purchase title.
            intent.putExtra(EXTRA_TYPE, request)
            activity.startActivityForResult(intent, request)
        }

        private const val EXTRA_PLATE = "EXTRA_PLATE"
        private const val EXTRA_PLAN_MONEY = "EXTRA_PLAN_MONEY"
        private const val EXTRA_CARD_NAME = "EXTRA_CARD_NAME"
        private const val EXTRA_TIME_UNIT = "EXTRA_TIME_UNIT"
        private const val EXTRA_TIME = "EXTRA_TIME"
        private const val EXTRA_AREA_NAME = "EXTRA_AREA_NAME"
        private const val EXTRA_ID = "EXTRA_ID"
        private const val EXTRA_CARD_ID = "EXTRA_CARD_ID"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
    }

    /**
     * Stays zero until user info first loads, so a tap made before then compares the plan price
     * against zero.
     */
    private var balancePrice: BigDecimal = 0.toBigDecimal()

    private lateinit var viewModel: MonthlyDetailViewModel

    private lateinit var paymentAdapter: RechargeFragment.RechargeAdapter

    /**
     * These are set once in onCreate from the extras and read by initView, checkPay and payOrder.
     */
    private var plate: String? = null
    private var planMoney: BigDecimal? = null
    private var monthlyCardName: String? = null
    private var packageTimeUnit: String? = null
    private var packageTime: Int? = null
    private var areaName: String? = null
    private var planId: Long? = null
    private var monthlyParkCardId: Long? = null
    private var type: Int? = null
    /**
     * Holds the method that was checked at the last pay tap, and onPaymentCheckDataChanged reads
     * it once the asynchronous check answers.
     */
    private var payment: PaymentVO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_monthly_detail)

        viewModel = initViewModel(MonthlyDetailViewModel::class.java)
        plate = intent.getStringExtra(EXTRA_PLATE)
        planMoney =
            BigDecimal(intent.getStringExtra(EXTRA_PLAN_MONEY))
        monthlyCardName = intent.getStringExtra(EXTRA_CARD_NAME)
        packageTimeUnit = intent.getStringExtra(EXTRA_TIME_UNIT)
        // Missing numeric extras fall back to 0, so packageTime, planId, monthlyParkCardId and
        // type are never null after this.
        packageTime = intent.getIntExtra(EXTRA_TIME, 0)
        areaName = intent.getStringExtra(EXTRA_AREA_NAME)
        planId = intent.getLongExtra(EXTRA_ID, 0)
        monthlyParkCardId = intent.getLongExtra(EXTRA_CARD_ID, 0)
        type = intent.getIntExtra(EXTRA_TYPE, 0)


        // The observers are registered here, before onResume calls loadUserInfo, so the first
        // user-info result is delivered to onUserInfoChanged.
        initData()
        initEvent()
        initView()
    }

    private fun initEvent() {
        viewModel.userInfo.observe(this, Observer {
            onUserInfoChanged(it)
        })

        viewModel.envOpenMonthlyPlan.observe(this, Observer {
            onOpenMonthlyPlan(it)
        })


        viewModel.paymentCheckData.observe(this, Observer {
            onPaymentCheckDataChanged(it)
        })

        findViewById<Button>(R.id.btn_pay_bt).setOnClickListener {
           checkPay()
        }
    }

    private fun checkPay(){

        // The checked method is kept in a field so that payOrder can use it after the asynchronous
        // payment check returns. Until user info has loaded there are no methods and a tap does
        // nothing.
        payment = if (::paymentAdapter.isInitialized) paymentAdapter.checkedPayment else return

        if (payment != null) {
            viewModel.paymentCheck(plate!!, monthlyParkCardId!!)
        }else{
            // Reached only when no method is checked, and the amounts are compared as doubles. For
            // example, a balance of 50.00 against a plan of 120.00 opens RechargeActivity, while a
            // balance of 200.00 only asks the user to pick a method.
            if(balancePrice.toDouble() < planMoney!!.toDouble()){
                Toast.makeText(this, "余额不足，将跳转至充值界面", Toast.LENGTH_SHORT).show()
                startActivity(
                    Intent(
                        this, RechargeActivity::class.java
                    )
                )
            }else{
                Toast.makeText(this, "请先选择支付方式!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Sends the referrer number exactly as typed, with null as the fifth argument. The result
     * arrives through envOpenMonthlyPlan and is handled in onOpenMonthlyPlan.
     */
    private fun payOrder(payment: PaymentVO) {
        val referrerNo = findViewById<EditText>(R.id.tv_referrer_no).text.toString()
        viewModel.openNew(
            planId!!,
            monthlyParkCardId!!,
            plate!!,
            referrerNo,
            null,
            payment
        )
    }

    /**
     * This runs on every resume, including the return from RechargeActivity, so the balance and
     * the payment list are rebuilt after a top-up.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadUserInfo()
    }

    private fun initView() {
        // 标题栏
        if(type != RenewMonthlyServiceActivity.REQUEST_CHARGE) {
            findViewById<Appbar>(R.id.appbar).setAppbarTitle("月卡购买")
        }else{
            findViewById<Appbar>(R.id.appbar).setAppbarTitle("月卡续费")
        }
        findViewById<TextView>(R.id.tv_need_pay_cost).textFrom(planMoney!!.prettyPriceWithCurrencySign())
        findViewById<LabelView>(R.id.lv_plate_number).value = plate
        findViewById<LabelView>(R.id.lv_card_name).value = monthlyCardName
        // Joins the count with the unit code. For example, packageTime 3 with unit "2" gives
        // "3个月", and an unknown unit code leaves only the number.
        findViewById<LabelView>(R.id.lv_card_time).value = packageTime.toString() + when (packageTimeUnit) {
            "1" -> "天"
            "2" -> "个月"
            "3" -> "季度"
            "4" -> "年"
            else -> ""
        }


        findViewById<TextView>(R.id.tv_roads).textFrom(areaName)
    }

    /**
     * LOADING disables the button. SUCCESS hands the pay result to PayAgent, and ERROR shows the
     * error and restores the button. Only PayAgent's success callback sets RESULT_OK and finishes
     * the screen, and its failure callback re-enables the button so the user can retry.
     */
    private fun onOpenMonthlyPlan(it: Resource<ApiPayResultBO>?) {
        if(it != null) {
            when (it.status) {
                Status.SUCCESS -> {
                    findViewById<Button>(R.id.btn_pay_bt).text = "支付中..."

                    val payResult = it.data
                    if (payResult != null) {
                        // The bank card id comes from the view model's lastPaymentVO and is null
                        // when that method has no bank card.
                        PayAgent.getInstance().pay(this, payResult, viewModel.lastPaymentVO?.bankCardBo?.id?.toString(), {
                                setResult(Activity.RESULT_OK)
                                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                                finish()
                        }, {
                            findViewById<Button>(R.id.btn_pay_bt).apply {
                                isEnabled = true
                                text = "去支付"
                            }


                        })
                    }
                }
                Status.ERROR -> {
                    toastError(it)
                    findViewById<Button>(R.id.btn_pay_bt).text = "去支付"
                    findViewById<Button>(R.id.btn_pay_bt).isEnabled = true
                }
                Status.LOADING -> {
                    findViewById<Button>(R.id.btn_pay_bt).text = "支付中..."
                    findViewById<Button>(R.id.btn_pay_bt).isEnabled = false
                }
            }
        }
    }

    /**
     * Acts only on SUCCESS with non-null data, and other statuses leave the screen unchanged. Each
     * reload replaces the fragment's list with a fresh balance entry built from the newly loaded
     * balance.
     */
    private fun onUserInfoChanged(it: Resource<ApiUserInfoBO>?) {
        if(it != null) {
            when(it.status) {
                Status.SUCCESS -> {
                    it.data?.let {
                        balancePrice = it.balance

                        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).isNeedLoadData = false
                        // paymentAdapter is lateinit and is assigned only here, after user info
                        // loads successfully. checkPay ignores the pay button until then.
                        paymentAdapter = (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).rechargeAdapter

                        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).ignore = arrayOf("electronic_coupon", "alipay_app", "quik_pay", "wx_app")

                        // This balance entry is created with isChecked true, carries mark
                        // "balance", and shows the current balance in its description.
                        val payment = PaymentVO().apply {
                            name = "余额"
                            balance = balancePrice
                            this.enabled = true
                            isChecked = true
                            iconRes = R.drawable.ic_payment_balance
                            description = "账户余额${balancePrice}"
                            mark = "balance"
                        }

                        val list = mutableListOf<PaymentVO>()
                       list.add(payment)
                        (supportFragmentManager.findFragmentById(R.id.rcv_payments) as RechargeFragment).setNewDataPreAdapter(list)

                        paymentAdapter.notifyDataSetChanged()
                    }

                }
                else -> {}
            }
        }
    }

    /**
     * Only a successful result with non-null data continues. "HasOrder" first asks the user to
     * confirm ending the current order, and any other string pays at once. payment!! depends on
     * checkPay having set the field before it called paymentCheck.
     */
    private fun onPaymentCheckDataChanged(it: Resource<String>?) {
       if(it != null && it.isSuccess){
           if(it.data != null){
               when(it.data){
                    "HasOrder"->{
                        HintDialog.show(this, "购买月卡将结束当前订单，是否继续？", okListener = {
                                dismiss()
                                payOrder(payment!!)
                        })
                    }else ->{
                       payOrder(payment!!)
                   }
               }
           }
       }
    }

    private fun initData() {

    }

}
