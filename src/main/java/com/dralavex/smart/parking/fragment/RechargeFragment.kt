/*
 * Shows a selectable list of payment methods, with an optional total cost, and hands the chosen
 * one to a caller. Two view-model streams, the payment list and the user's bank cards, both feed
 * setNewDatas, which merges them into the adapter. That merge drops ignored marks and gives the
 * "quik_pay" row a card label. initData starts both loads, and pay checks the selection before
 * calling back; a card picked on the bank-card screen returns through onActivityResult to the view
 * model.
 */
package com.dralavex.smart.parking.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.mvvm.BaseFragment
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.MyBankCardActivity
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.PaymentBottomDialogViewModel
import com.dralavex.smart.parking.vo.PaymentVO
import com.yizisu.basemvvm.view.LoadingViewSwitcher
import kotlinx.android.synthetic.main.fragment_recharge.*

import java.math.BigDecimal

class RechargeFragment : BaseFragment<PaymentBottomDialogViewModel>() {
    /**
     * When false, initData skips loading payments, so the rows must come from setNewDataPreAdapter
     * instead.
     */
    var isNeedLoadData = true
    /**
     * Null hides the cost row in initUi; otherwise it is shown and also passed to loadPayments.
     */
    var totalCost: BigDecimal? = null
    /**
     * Matched against each payment's mark in setNewDatas; null means nothing is filtered out.
     */
    var ignore // 忽略的支付方式
            : Array<String>? = null
    override fun getLayoutResOrView(): Any = R.layout.fragment_recharge

    override fun initViewModel() {
        // Maps the payment load status onto the loading switcher; only SUCCESS rebuilds the rows,
        // so other statuses leave the adapter data as it was.
        getMViewModel().payments.observe(this, Observer {
            it?.apply {
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (status) {
                    Status.SUCCESS -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.ContentView)
                        setNewDatas()
                    }
                    Status.ERROR -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.ErrorView)
                    }
                    Status.LOADING -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.LoadingView)
                    }
                    else -> {
                    }
                }
            }
        })
        // Re-runs the merge when cards arrive so the "quik_pay" label follows the latest card
        // list; non-success states are ignored.
        getMViewModel().bankListCardData.observe(this, Observer {
            it?.apply {
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (status) {
                    Status.SUCCESS -> {
                        setNewDatas()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the rows from the latest loaded payments, falling back to the adapter's current
     * data when none are loaded, as after setNewDataPreAdapter. Labels are written into the
     * PaymentVO objects themselves.
     */
    private fun setNewDatas() {
        var newDatas = getMViewModel().payments.value?.data
        if (newDatas == null) {
            newDatas = rechargeAdapter.data
        }
        ignore?.apply {
            newDatas = newDatas!!.filter {
                !contains(it.mark)
            }
        }
        // Only the first card is used: a card number ending in 7890 gives the row "bankName(7890)
        // >" and stores that card on the payment. If no card data has loaded at all, descriptions
        // are left untouched.
        getMViewModel().bankListCardData.value?.data?.apply {
            if (size > 0) {
                newDatas!!.forEach {
                    if (it.mark == "quik_pay") {
                        it.description = "${get(0).bankName}(${get(0).cardNo!!.substring(get(0).cardNo!!.length - 4, get(0).cardNo!!.length)}) >"
                        it.bankCardBo = get(0)
                    }
                }
            } else {
                newDatas!!.forEach {
                    if (it.mark == "quik_pay") {
                        it.description = "添加银行卡 >"
                    }
                }
            }
        }
        rechargeAdapter.setNewData(newDatas)
    }


    override fun initUi(savedInstanceState: Bundle?) {
        fgRechargeRcv.adapter = rechargeAdapter
        // A non-null cost is shown as a price with currency sign; a null cost hides the whole cost
        // row.
        totalCost?.also {
            tv_cost.text = it?.prettyPriceWithCurrencySign()
            ll_cost.visible()
        } ?: also { ll_cost.gone() }
        // Tapping the "quik_pay" description opens card selection, whose result arrives in
        // onActivityResult.
        rechargeAdapter.onSelectedBankCardListener = {
            MyBankCardActivity.startForResult(this,REQUEST_CODE_SELECTED_BANK_CARD)
        }
    }

    /**
     * Calls call with the checked payment only if a row is checked and, for "quik_pay", a
     * non-empty card list has loaded. Otherwise it shows a toast or opens the card screen and
     * returns without calling.
     */
    fun pay(call: (payment: PaymentVO) -> Unit) {
        val payment = rechargeAdapter.checkedPayment
        if (payment == null) {
            Toast.makeText(requireActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show()
            return
        }

        if (rechargeAdapter.checkedPayment?.mark == "quik_pay") {
            if (getMViewModel().bankListCardData.value?.data == null) {
                MyBankCardActivity.startForResult(this,REQUEST_CODE_SELECTED_BANK_CARD)
                return
            }
            if (getMViewModel().bankListCardData.value!!.data!!.isEmpty()) {
                MyBankCardActivity.startForResult(this,REQUEST_CODE_SELECTED_BANK_CARD)
                return
            }
        }

        rechargeAdapter.checkedPayment?.also(call)
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (isNeedLoadData) {
            getMViewModel().loadPayments(totalCost)
        }
        // Cards are requested whatever isNeedLoadData is, because the "quik_pay" label and pay
        // both depend on them.
        getMViewModel().getMyBankCardList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_CODE_SELECTED_BANK_CARD->onSelectedBank(resultCode,data)
        }
    }

    private fun onSelectedBank(resultCode: Int, data: Intent?) {
        if(resultCode== Activity.RESULT_OK){
            // Non-OK results, a missing extra or an extra of another type are all ignored.
            val bankCardBO = data?.getSerializableExtra("RESULT_SELECTED_BANK") as? ApiBankCardBO
            bankCardBO?.apply {
                // The row label changes only when bankListCardData next emits SUCCESS and
                // setNewDatas runs.
                getMViewModel().myBankCardSelected(this)
            }
        }
    }

    val rechargeAdapter = RechargeAdapter()
    /**
     * Lets a host supply rows directly; setNewDatas then filters and labels them, reading back the
     * adapter data when the payments stream holds none.
     */
    fun setNewDataPreAdapter(payments: List<PaymentVO>?) {
        rechargeAdapter.setNewData(payments)
        setNewDatas()
    }
    class RechargeAdapter : BaseQuickAdapter<PaymentVO, BaseViewHolder>(R.layout.item_payment) {
        var onSelectedBankCardListener: (() -> Unit)? = null
        init {
            // Single selection: clicking a row checks it, unchecks every other row, then redraws
            // the whole list.
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.also {
                    for (i in data.indices){
                        data[i].isChecked = i == position
                    }
                    notifyDataSetChanged()
                }
            }
        }

        override fun convert(helper: BaseViewHolder, item: PaymentVO) {
            helper.getView<View>(R.id.item_container).apply {
                isEnabled = item.enabled
            }
            helper.setText(R.id.tv_payment_name, item.name)
            helper.setText(R.id.tv_description, item.description)
            helper.setImageResource(R.id.iv_icon, item.iconRes)
            helper.setChecked(R.id.check_box, item.isChecked)
            // The listener is set or cleared on every bind because views are recycled; without the
            // null branch a reused row would keep opening card selection.
            if (item.mark == "quik_pay") {
                helper.getView<View>(R.id.tv_description).setOnClickListener {
                    onSelectedBankCardListener?.invoke()
                }
            } else {
                helper.getView<View>(R.id.tv_description).setOnClickListener(null)
            }
        }

        /**
         * Returns the first checked row, or null. Clicks keep at most one row checked, but data
         * that arrives with several flags set yields the earliest.
         */
        val checkedPayment: PaymentVO?
            get() {
                for (i in data.indices) {
                    if (data[i].isChecked) {
                        return data[i]
                    }
                }
                return null
            }
    }

    companion object{
        private const val REQUEST_CODE_SELECTED_BANK_CARD =100
    }

}
