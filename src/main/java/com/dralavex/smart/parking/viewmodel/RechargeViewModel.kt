/*
 * Handles topping up the wallet: it loads the preset amounts for the current branch, then submits
 * a recharge with the chosen payment method. Unlike invoke-based view models, it subscribes with
 * xsubscribe and sets each Resource state itself. lastPaymentVO and lastPayAmount record the
 * latest recharge's inputs and are set before its request starts.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiPayAmountBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MoneyRepository
import com.dralavex.smart.parking.vo.PaymentVO

import java.math.BigDecimal

class RechargeViewModel : BaseViewModel() {
    private val moneyRepository = MoneyRepository()

    private val _payAmountList = MutableLiveData<Resource<List<ApiPayAmountBO>>>()
    val payAmountList: LiveData<Resource<List<ApiPayAmountBO>>>
        get() = _payAmountList

    private val _payResult = MutableLiveData<Resource<ApiPayResultBO>>()
    val payResult: LiveData<Resource<ApiPayResultBO>>
        get() = _payResult

    var lastPaymentVO: PaymentVO? = null
    var lastPayAmount: BigDecimal? = null

    fun loadPayAmountList() {
        val branchId = getBranchId()

        // No loading state is set here. On failure the stack trace is printed and only the message
        // goes into the error Resource.
        xsubscribe(moneyRepository.getPayAmountList(branchId), {
            _payAmountList.value = Resource.success(it)
        }, {
            it.printStackTrace()
            _payAmountList.value = Resource.error(it.message)
        })
    }

    fun recharge(bizId: String?, bizType: Int?, payAmount: BigDecimal?, paymentMark: String, paymentVO: PaymentVO) {
        lastPaymentVO = paymentVO
        lastPayAmount = payAmount
        // Set to loading before subscribing so observers see the payment as pending. On failure,
        // the error keeps the throwable as well as its message.
        _payResult.value = Resource.loading()
        val branchId = getBranchId()
        // The bank card id is null when the payment method has no card. paymentMark is passed
        // separately from paymentVO.
        xsubscribe(
            moneyRepository.recharge(bizId, bizType, paymentVO.bankCardBo?.id?.toString(), branchId, payAmount, paymentMark),
            { _payResult.value = Resource.success(it) },
            { _payResult.value = Resource.error(it.message, it) }
        )
    }
}
