/*
 * Backs a payment-method dialog: it loads payment options for a given cost and the user's bank
 * cards, and reorders the card list when one is picked. Results reach the LiveData through
 * base-class helpers. myBankCardSelected works on the list currently held in bankListCardData, so
 * it has other cards to keep only after getMyBankCardList has delivered data.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.BankCardRepository
import com.dralavex.smart.parking.vo.PaymentVO

import java.math.BigDecimal

class PaymentBottomDialogViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()

    private val _payments = MutableLiveData<Resource<List<PaymentVO>>>()
    val payments: LiveData<Resource<List<PaymentVO>>>
        get() = _payments

    /**
     * A null cost, like the default, is sent to the repository as zero.
     */
    fun loadPayments(cost: BigDecimal? = BigDecimal.ZERO) {
        val observable = accountRepository.getPayments(cost ?: BigDecimal.ZERO)
        invoke(observable, _payments)
    }

    //我的银行卡列表
    private val _bankListCardData = MutableLiveData<Resource<List<ApiBankCardBO>>>()
    val bankListCardData: MutableLiveData<Resource<List<ApiBankCardBO>>> get() = _bankListCardData
    fun getMyBankCardList() {
        // Same lazy pattern as elsewhere: reuse a BankCardRepository from modelList, or create,
        // register and wire one on first use.
        val model = modelList.find { it is BankCardRepository }
                ?: BankCardRepository::class.java.newInstance().apply { modelList.add(this); setModelErrorLiveData(viewModelErrorLiveData) }
        val observable = (model as BankCardRepository).listCardUsingGET()
        invoke(observable, _bankListCardData)
    }

    // 选中的卡放在首位，其余卡按原顺序排在后面
    fun myBankCardSelected(card: ApiBankCardBO) {
        // Example: with cards A, B, C loaded and B selected, the result is B, A, C. Any card with
        // the same cardNo as the pick is skipped, so the pick appears once. If nothing is loaded
        // yet, the result is just the picked card.
        val result = mutableListOf<ApiBankCardBO>()
        result.add(card)
        _bankListCardData.value?.data?.forEach {
            if (card.cardNo != it.cardNo) {
                result.add(it)
            }
        }
        success(_bankListCardData, result)
    }
}
