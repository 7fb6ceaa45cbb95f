/*
 * Lists payment methods for a recharge and lets the user pick one. Payments and the user's bank
 * cards load through PaymentBottomDialogViewModel; each successful result runs setNewDatas, which
 * drops ignored marks, writes the first card into the quik_pay row and hands the list to
 * RechargeAdapter, where one row stays checked. pay() checks the selection and, for quik_pay, that
 * a card exists, opening MyBankCardActivity for result otherwise; a card returned from it goes
 * back to the view model.
 */
package com.solbevex.member.bull.android_bull_member.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.activity.MyBankCardActivity
import com.solbevex.member.bull.android_bull_member.client.model.ApiBankCardBO
import com.solbevex.member.bull.android_bull_member.common.Status.ERROR
import com.solbevex.member.bull.android_bull_member.common.Status.LOADING
import com.solbevex.member.bull.android_bull_member.common.Status.SUCCESS
import com.solbevex.member.bull.android_bull_member.extension.gone
import com.solbevex.member.bull.android_bull_member.extension.prettyPriceWithCurrencySign
import com.solbevex.member.bull.android_bull_member.extension.visible
import com.solbevex.member.bull.android_bull_member.viewmodel.PaymentBottomDialogViewModel
import com.solbevex.member.bull.android_bull_member.vo.PaymentVO
import com.solbevex.member.bull.mvvm.BaseFragment
import com.yizisu.basemvvm.view.LoadingViewSwitcher
import kotlinx.android.synthetic.main.fragment_recharge.*

import java.math.BigDecimal

class RechargeFragment : BaseFragment<PaymentBottomDialogViewModel>() {

    /**
     * When false, initData skips loadPayments, leaving the list to setNewDataPreAdapter.
     */
    var isNeedLoadData = true
    var ignore: Array<String>? = null


    /**
     * Passed to loadPayments and shown in tv_cost; null hides ll_cost.
     */
    var totalCost: BigDecimal? = null


    override fun getLayoutResOrView(): Any? = R.layout.fragment_recharge

    override fun initViewModel() {
        mViewModel.payments.observe(this, Observer {
            if (it != null)
                when (it.status) {
                    SUCCESS -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.ContentView)
                        setNewDatas()
                    }

                    ERROR -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.ErrorView)
                    }
                    LOADING -> {
                        fgRechargeLoadingView.showView(LoadingViewSwitcher.ViewType.LoadingView)
                    }
                }
        })
        // Only a successful card load matters here: it re-merges the card into the quik_pay row,
        // while errors and loading leave the list as it is.
        mViewModel.bankListCardData.observe(this, Observer {
            if (it != null)
                when (it.status) {
                    SUCCESS -> {
                        // 获取银行卡成功之后需要同步地更新UI。
                        setNewDatas()
                    }
                    ERROR -> {

                    }
                    LOADING -> {

                    }
                }
        })
    }

    private fun setNewDatas() {
        // The view model's payment data wins; the adapter's current list is used only when the
        // view model has none.
        var list = mViewModel.payments.value?.data ?: rechargeAdapter.data

        if (ignore != null) {
            // filter builds a new list but keeps the same PaymentVO objects, so the edits below
            // also change the view model's items.
            list = list.filter { !ignore!!.contains(it.mark) }
        }
        val bankCardList = mViewModel.bankListCardData.value?.data
        // Card data that is still null leaves quik_pay descriptions untouched; an empty list shows
        // the add-card prompt instead.
        if (bankCardList != null)
            if (bankCardList.size > 0) {
                list.forEach {
                    if (it.mark == "quik_pay") {
                        val cardNo = bankCardList[0].cardNo
                        // Only the first card is used, e.g. bank name X with a card number ending
                        // 7890 gives "X(7890) >"; cardNo needs at least four characters for the
                        // substring.
                        it.description =
                                "${bankCardList[0].bankName}(${cardNo.substring(cardNo.length - 4, cardNo.length)}) >"
                        it.bankCardBo = bankCardList[0]
                    }
                }
            } else {
                list.forEach {
                    if (it.mark == "quik_pay")
                        it.description = "添加银行卡 >"
                }
            }
        rechargeAdapter.setNewData(list)

    }

    override fun initUi(savedInstanceState: Bundle?) {
        fgRechargeRcv.adapter = rechargeAdapter
        if (totalCost != null) {
            tv_cost.text = totalCost?.prettyPriceWithCurrencySign()
            ll_cost.visible()
        } else {
            ll_cost.gone()
        }
        // Tapping a quik_pay row's description opens the card picker; the result returns through
        // onActivityResult.
        rechargeAdapter.onSelectedBankCardListener = {
            MyBankCardActivity.startForResult(this, REQUEST_CODE_SELECTED_BANK_CARD)
        }


    }

    fun pay(call: (PaymentVO) -> Unit) {
        val checkedPayment = rechargeAdapter.checkedPayment
        if (checkedPayment == null) {
            Toast.makeText(requireActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show()
            return
        }
        // For quick pay a card must exist: card data that is still null, or an empty list, opens
        // MyBankCardActivity and returns without calling call.
        if (rechargeAdapter.checkedPayment?.mark == "quik_pay") {
            //先判断有没添加银行卡
            if (mViewModel.bankListCardData.value?.data == null) {
                //还没绑卡
                MyBankCardActivity.startForResult(this, REQUEST_CODE_SELECTED_BANK_CARD)
                return
            } else {
//                该用户已有银行卡
                if (mViewModel.bankListCardData.value!!.data!!.isEmpty()) {
                    //列表为空，没有一张卡存在
                    MyBankCardActivity.startForResult(this, REQUEST_CODE_SELECTED_BANK_CARD)
                    return
                }
            }
        }
        if (rechargeAdapter.checkedPayment != null)
            call(checkedPayment)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The bank card list is requested either way, so the quik_pay row can show a card even for
        // a supplied payment list.
        if (isNeedLoadData)
            mViewModel.loadPayments(totalCost)
        mViewModel.getMyBankCardList()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECTED_BANK_CARD -> {
                onSelectedBank(resultCode, data)
            }
        }
    }

    private fun onSelectedBank(resultCode: Int, data: Intent?) {
        // Cancelled results, or an extra that is not an ApiBankCardBO, are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val selectedBank = data?.getSerializableExtra("RESULT_SELECTED_BANK")
                if (selectedBank is ApiBankCardBO) {
                    mViewModel.myBankCardSelected(selectedBank)
                }
            }
        }

    }

    val rechargeAdapter = RechargeAdapter()


    class RechargeAdapter : BaseQuickAdapter<PaymentVO, BaseViewHolder>(R.layout.item_payment) {

        // Records the row that got the default check; in this adapter it only serves as a flag
        // that the default was already applied.
        var defaultSelectItemPosition: Int? = null

        var onSelectedBankCardListener: (() -> Unit)? = null


        init {
            // A tap checks the tapped row and unchecks all others, then rebinds everything; an
            // out-of-range position yields no item and does nothing.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.apply {
                    data.forEachIndexed { index, paymentVO ->
                        paymentVO.isChecked = index == position
                    }

                    notifyDataSetChanged()
                }
            }
        }

        override fun setNewData(data: List<PaymentVO>?) {
            // Clearing this lets convert auto-check the first enabled item of the new list, unless
            // an item of it is already checked.
            defaultSelectItemPosition = null
            super.setNewData(data)
        }

        override fun convert(helper: BaseViewHolder, item: PaymentVO) {
            val item_container = helper.getView<View>(R.id.item_container)
            item_container.isEnabled = item.enabled
            // With no item checked, the first enabled item to be bound is checked by default.
            // Because this happens at bind time, checkedPayment can be null before any row is bound.
            if (defaultSelectItemPosition == null && item.enabled && checkedPayment == null) {
                defaultSelectItemPosition = helper.adapterPosition
                item.isChecked = true

            }

            helper.setText(R.id.tv_payment_name, item.name)
            helper.setText(R.id.tv_description, item.description)

            helper.setImageResource(R.id.iv_icon, item.iconRes)
            helper.setChecked(R.id.check_box, item.isChecked)
            // Reset on every bind since holders are recycled and a previous row may have swapped
            // the check box for check_text.
            helper.setVisible(R.id.check_text, false)
            helper.setVisible(R.id.check_box, true)
            // When the amount due exceeds the balance, e.g. needPay 50 against balance 30,
            // check_text replaces the check box; the coupon check below works the same way with
            // electronicCouponBalance.
            if (item.mark == "balance" && item.needPay != null && item.balance != null && item.needPay!!.toDouble() > item.balance!!.toDouble()) {
                helper.setVisible(R.id.check_text, true)
                helper.setVisible(R.id.check_box, false)
            }
            if (item.mark == "electronic_coupon" && item.needPay != null && item.electronicCouponBalance != null && item.needPay!!.toDouble() > item.electronicCouponBalance!!.toDouble()) {
                helper.setVisible(R.id.check_text, true)
                helper.setVisible(R.id.check_box, false)
            }

            // The listener is cleared on other rows so a recycled holder does not keep a quick-pay
            // listener.
            if (item.mark == "quik_pay") {
                helper.getView<View>(R.id.tv_description).setOnClickListener {
                    onSelectedBankCardListener?.invoke()
                }
            } else {
                helper.getView<View>(R.id.tv_description).setOnClickListener(null)
            }

        }

        // The first checked item, or null when none is checked or no row has been bound yet.
        val checkedPayment: PaymentVO?
            get() = data.firstOrNull { it.isChecked }
    }


    companion object {
        /**
         * Shared by the description tap, pay and onActivityResult to match the card picker's
         * result.
         */
        private const val REQUEST_CODE_SELECTED_BANK_CARD = 100
    }

    /**
     * The supplied list only survives setNewDatas if the view model holds no payment data; either
     * way it is filtered and merged with the card.
     */
    fun setNewDataPreAdapter(payments: List<PaymentVO>?) {
        rechargeAdapter.setNewData(payments)
        setNewDatas()
    }


}
