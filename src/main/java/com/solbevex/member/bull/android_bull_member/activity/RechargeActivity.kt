/*
 * Runs a recharge screen: a caller passes a business type, business ids, an optional fixed amount
 * and an optional order id as intent extras, and receives the order id back under RESULT_ORDER_ID
 * when payment succeeds. onCreate reads the extras, sets up the views, observes four LiveData
 * streams from RechargeViewModel and starts loading. The observers show or hide sections and fill
 * the adapters. The recharge button checks the amount, gets a payment choice from RechargeFragment
 * and calls viewModel.recharge; the resulting payResult is handed to PayAgent.
 */
package com.solbevex.member.bull.android_bull_member.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.jakewharton.rxbinding3.widget.textChanges
import com.solbevex.member.bull.android_bull_member.MainActivity
import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.adapter.RechargeActivityAdapter
import com.solbevex.member.bull.android_bull_member.adapter.RechargeAmountAdapter
import com.solbevex.member.bull.android_bull_member.client.model.ApiPayAmountBO
import com.solbevex.member.bull.android_bull_member.client.model.ApiPayResultBO
import com.solbevex.member.bull.android_bull_member.client.model.ApiRechargeActivityBO
import com.solbevex.member.bull.android_bull_member.common.ApiException
import com.solbevex.member.bull.android_bull_member.common.BaseActivity
import com.solbevex.member.bull.android_bull_member.common.Resource
import com.solbevex.member.bull.android_bull_member.common.Status
import com.solbevex.member.bull.android_bull_member.dialog.HintDialog
import com.solbevex.member.bull.android_bull_member.extension.addTo
import com.solbevex.member.bull.android_bull_member.extension.antiQuickClick
import com.solbevex.member.bull.android_bull_member.extension.gone
import com.solbevex.member.bull.android_bull_member.extension.prettyPriceFormat
import com.solbevex.member.bull.android_bull_member.extension.vertical
import com.solbevex.member.bull.android_bull_member.extension.visible
import com.solbevex.member.bull.android_bull_member.factory.ItemDecorationFactory
import com.solbevex.member.bull.android_bull_member.fragment.RechargeFragment
import com.solbevex.member.bull.android_bull_member.pay.PayAgent
import com.solbevex.member.bull.android_bull_member.utils.BeanUtils
import com.solbevex.member.bull.android_bull_member.utils.PixelUtils
import com.solbevex.member.bull.android_bull_member.viewmodel.RechargeViewModel
import com.solbevex.member.bull.android_bull_member.views.Appbar
import com.solbevex.member.bull.android_bull_member.views.GridSpaceItemDecoration
import com.solbevex.member.bull.android_bull_member.vo.PayAmountVO

class RechargeActivity : BaseActivity() {

    private lateinit var viewModel: RechargeViewModel
    /**
     * Raw extras from the launching intent; they are passed unchanged into viewModel.recharge.
     */
    private var bizIds: String? = null
    private var bizType: Int? = null
    /**
     * Fixed amount from the caller. When non-null, the preset amount list is not loaded, the
     * editable input area is hidden, and pay() charges this value instead of the typed text.
     */
    private var amount: String? = null
    /**
     * An intent value of 0 (or no extra) is turned into null in onCreate; this value is echoed
     * back in the result intent on success.
     */
    private var orderId: Long? = null
    /**
     * Set only by onBranchIdChanged; while it is null, pay() shows a dialog instead of recharging.
     */
    private var branchId: Int? = null

    companion object {

        const val EXTRA_BIZ_IDS = "BIZIDS"
        const val EXTRA_BIZ_TYPE = "BIZTYPE"
        const val EXTRA_AMOUNT = "AMOUNT"
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
        const val RESULT_ORDER_ID = "RESULT_ORDER_ID"

        /**
         * Returns null for 0, which is also what getLongExtra yields when the extra is missing, so
         * an order id of 0 cannot be told apart from no order.
         */
        fun resolve(data: Intent): Long? {
            val id = data.getLongExtra(RESULT_ORDER_ID, 0)
            return if (id == 0L) null else id
        }

        /**
         * 充值
         *
         * @param bizType 业务类型
         * @param bizIds 业务单ID集合
         * @param amount 金额
         */
        fun launchForResult(
            activity: Activity,
            bizType: Int?,
            bizIds: String?,
            amount: String,
            request: Int,
            orderId: Long? = null
        ) {
            val intent = Intent(activity, RechargeActivity::class.java)
            buildIntent(intent, bizType, bizIds, amount, orderId)
            activity.startActivityForResult(intent, request)
        }

        /**
         * Unlike the Activity overload, this one takes no orderId, so buildIntent uses its null
         * default and the success result carries no order id.
         */
        fun launchForResult(
            fragment: Fragment,
            bizType: Int?,
            bizIds: String?,
            amount: String,
            request: Int
        ) {
            val intent = Intent(fragment.context, RechargeActivity::class.java)
            buildIntent(intent, bizType, bizIds, amount)
            fragment.startActivityForResult(intent, request)
        }

        private fun buildIntent(
            intent: Intent, bizType: Int?, bizIds: String?, amount: String,
            orderId: Long? = null
        ) {
            // All four extras are written even when null; onCreate supplies defaults of 0 for the
            // numeric ones.
            intent.putExtra(EXTRA_BIZ_IDS, bizIds)
            intent.putExtra(EXTRA_BIZ_TYPE, bizType)
            intent.putExtra(EXTRA_AMOUNT, amount)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
        }
    }

    private var rechargeAmountAdapter = RechargeAmountAdapter()
    private var rechargeActivityAdapter = RechargeActivityAdapter()
    /**
     * Set when a preset amount tile is picked. The next text change, which comes from the tile's
     * own setText, clears the flag instead of clearing the tile selection.
     */
    private var isFixedAmount: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        viewModel = initViewModel(RechargeViewModel::class.java)
        // Extras are read before initView because initView hides or shows sections based on amount
        // and orderId.
        bizIds = intent.getStringExtra(EXTRA_BIZ_IDS)
        amount = intent.getStringExtra(EXTRA_AMOUNT)
        bizType = intent.getIntExtra(EXTRA_BIZ_TYPE, 0)
        orderId = intent.getLongExtra(EXTRA_ORDER_ID, 0)
        if (orderId == 0L) orderId = null
        initView()
        initEvent()
        refresh()
    }

    private fun refresh() {
        // With a fixed amount the preset list is never requested, so onPayAmountChanged only runs
        // when the caller gave no amount.
        if (amount == null) viewModel.loadPayAmountList()
        viewModel.loadRechargeActivity()
        viewModel.loadMemberBranch()
    }

    private fun initEvent() {
        viewModel.payAmountList.observe(this) {
            onPayAmountChanged(it)
        }

        viewModel.payResult.observe(this) {
            onPayResultChanged(it)
        }
        viewModel.payActivityList.observe(this) {
            onPayActivityChanged(it)
        }

        viewModel.branchId.observe(this) {
            onBranchIdChanged(it)
        }
    }

    private fun onBranchIdChanged(it: Resource<Int>?) {
        // A null resource or null data returns early and leaves the previous branchId in place.
        branchId = it?.data ?: return
    }

    private fun onPayActivityChanged(resource: Resource<List<ApiRechargeActivityBO>>?) {
        // A null resource is ignored, and only SUCCESS changes the UI; loading and error states
        // leave it untouched.
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
                val data = resource.data ?: return
                // Both views are shown first, and the container is then hidden again for an empty
                // list, so an empty result ends with the section gone. The adapter is still given
                // the list.
                findViewById<RecyclerView>(R.id.rcv_activity).visible()
                findViewById<LinearLayout>(R.id.ll_pay_activity).visible()
                if (data.isEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_pay_activity).gone()
                }
                rechargeActivityAdapter.setNewData(data.toMutableList())
            }
            else -> {

            }
        }
    }

    private fun onPayResultChanged(resource: Resource<ApiPayResultBO>?) {
        when (resource?.status ?: return) {
            // Disabling the recharge button while loading stops a second tap from starting another
            // recharge request.
            Status.LOADING -> {
                findViewById<TextView>(R.id.tv_recharge).isEnabled = false
                findViewById<Appbar>(R.id.appbar).showProgress()
            }
            Status.SUCCESS -> {
                findViewById<TextView>(R.id.tv_recharge).isEnabled = true
                // With no data the button is already re-enabled, and only the progress indicator
                // is hidden before returning.
                val data = resource.data ?: return findViewById<Appbar>(R.id.appbar).hideProgress()
                PayAgent.instance.pay(
                    activity = this,
                    resultBO = data,
                    bankCardId = viewModel.lastPaymentVO?.bankCardBo?.id?.toString(),
                    onSucceed = {
                        Toast.makeText(this@RechargeActivity, "支付成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_ORDER_ID, orderId))
                        viewModel.lastPayAmount?.apply {
                            PayOrderSuccessActivity.start(this@RechargeActivity, prettyPriceFormat(), false)
                        }
                        finish()
                    },
                    onFailure = { Toast.makeText(this@RechargeActivity, it, Toast.LENGTH_SHORT).show() }
                )
                // This runs as soon as PayAgent.pay returns, whether or not either callback has
                // fired yet.
                findViewById<Appbar>(R.id.appbar).hideProgress()
            }
            Status.ERROR -> {
                (resource.exception as? ApiException)?.message?.apply {
                    Toast.makeText(this@RechargeActivity, this, Toast.LENGTH_SHORT).show()
                }
                findViewById<TextView>(R.id.tv_recharge).isEnabled = true
                findViewById<Appbar>(R.id.appbar).hideProgress()
            }
        }
    }

    private fun onPayAmountChanged(resource: Resource<List<ApiPayAmountBO>>?) {
        // Any status other than SUCCESS, such as loading or error, hides the amount section.
        when (resource?.status ?: return) {
            Status.SUCCESS -> {
                val data = resource.data
                if (data != null) {
                    findViewById<RecyclerView>(R.id.rcv_amount).visible()
                    findViewById<LinearLayout>(R.id.ll_pay_amount).visible()
                    if (data.isEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_pay_amount).gone()
                    }
                    rechargeAmountAdapter.setNewData(BeanUtils.copy(data, PayAmountVO::class.java))
                }
                // Pre-fills the input only when the caller supplied a fixed amount.
                amount?.apply {
                    findViewById<EditText>(R.id.edt_pay_amount).setText(this)
                }
            }

            else -> {
                findViewById<LinearLayout>(R.id.ll_pay_amount).gone()
            }
        }
    }

    /**
     * Example: with a fixed amount of "100" and typed "80", the second check shows a toast and
     * stops. With typed text empty, both checks pass and 100 is charged.
     */
    private fun pay() {
        val amount = this.findViewById<EditText>(R.id.edt_pay_amount).text.toString().trim()
        //检查数据的合法性
        if (amount.toBigDecimalOrNull() == null && this.amount == null) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.amount != null && amount.isNotEmpty()) {
            val myAmount = amount.toDouble()
            val other = (this.amount ?: return).toDouble()
            if (myAmount < other) {
                Toast.makeText(this, "输入金额不得少于订单金额", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The cast assumes the layout always hosts a RechargeFragment under this id; initView
        // relies on the same lookup.
        val fragment = supportFragmentManager.findFragmentById(R.id.rechargeFragment) as RechargeFragment
        // The callback's argument is the payment choice: its mark becomes rechargeType and the
        // whole object is sent as payDto.
        fragment.pay {
            // A fixed amount always takes priority over the typed text.
            if (this.amount != null) {
                if (null != branchId){
                    viewModel.recharge(
                        bizIds = bizIds, bizType = bizType,
                        amount = (this.amount ?: return@pay).trim().toBigDecimal(), orderId = branchId?.toLong(),rechargeType = it.mark,
                        payDto = it
                    )
                } else {
                    HintDialog.show(
                        this@RechargeActivity,
                        msg = "请开启定位功能，即将跳转首页,请选择分公司!",
                        onSure = {
                            MainActivity.launch(this@RechargeActivity, 0)
                        })
                }
            } else {
                // Here this.amount is null, so the check at the top already made sure the typed
                // text parses as a number.
                if (null != branchId){
                    viewModel.recharge(
                        bizIds = bizIds, bizType = bizType,
                        amount = amount.toBigDecimal(), orderId = branchId?.toLong(),rechargeType = it.mark,
                        payDto = it
                    )
                } else {
                    HintDialog.show(
                        this@RechargeActivity,
                        msg = "请开启定位功能，即将跳转首页,请选择分公司!",
                        onSure = {
                            MainActivity.launch(this, 0)
                        })
                }

            }
        }


    }

    private fun initView() {
        initClickEvents()
        initRechargeAmount()
        initInputPayAmount()
        // The recharge agreement link is hidden when there is no order id.
        if (orderId == null) {
            findViewById<LinearLayout>(R.id.ll_recharge_rule).gone()
        }
        // With a fixed amount, the preset grid and input area are swapped for a read-only label
        // that shows the amount.
        if (amount != null) {
            findViewById<RecyclerView>(R.id.rcv_amount).gone()
            findViewById<RelativeLayout>(R.id.ll_edt).gone()
            findViewById<LinearLayout>(R.id.ll_notModify).visible()
            findViewById<TextView>(R.id.txt_amount).text = amount.toString()
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.rechargeFragment) as RechargeFragment
        // Gives RechargeFragment three payment method keys to ignore.
        fragment.setIgnore(arrayOf("electronic_coupon", "balance", "quik_pay"))
    }

    private fun initInputPayAmount() {
        findViewById<EditText>(R.id.edt_pay_amount)
            .textChanges()
            .subscribe {
                var text = it.toString()
                // Strips one leading zero, so "05" becomes "5". The setText call fires this
                // subscriber again with the new text, and the cursor is moved to the end.
                if (text.isNotEmpty() && text[0] == '0') {
                    text = text.substring(1)
                    findViewById<EditText>(R.id.edt_pay_amount).setText(text)
                    findViewById<EditText>(R.id.edt_pay_amount).setSelection(text.length)
                }
                // Typing by hand clears any selected preset tile. A change caused by picking a
                // tile keeps the selection once, then resets the flag.
                if (!isFixedAmount) {
                    rechargeAmountAdapter.clearSelect()
                } else {
                    isFixedAmount = false
                }
                checkIsPayAvailable()
            }
            .addTo(disposables)
    }

    /**
     * Sets up both lists. The amount grid has 3 columns with 5dp spacing, and a tile selection
     * copies its amount into the input field.
     */
    private fun initRechargeAmount() {
        findViewById<RecyclerView>(R.id.rcv_amount).apply {
            adapter = rechargeAmountAdapter
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            addItemDecoration(GridSpaceItemDecoration(3, PixelUtils.dp2px(5), true))
        }
        rechargeAmountAdapter.setOnItemSelectedListener {
            isFixedAmount = true
            findViewById<EditText>(R.id.edt_pay_amount).setText(it.amount.toString())
        }
        findViewById<RecyclerView>(R.id.rcv_activity).apply {
            adapter = rechargeActivityAdapter
            vertical()
            addItemDecoration(ItemDecorationFactory.createMarginLeft())
        }
    }


    private fun initClickEvents() {
        // Both click handlers go through antiQuickClick. The agreement row opens the recharge
        // agreement page in WebViewActivity.
        findViewById<LinearLayout>(R.id.ll_recharge_rule).antiQuickClick {
            WebViewActivity.launch(
                this,
                "充值协议", "https://api.member.example/api/guide_detail_app?id=4"
            )
        }
        findViewById<TextView>(R.id.tv_recharge).antiQuickClick {
            pay()

        }
    }

    private fun checkIsPayAvailable() {

    }

}
