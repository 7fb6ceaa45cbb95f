/*
 * Drives a recharge screen: it fetches preset pay amounts, recharge promotions and the member's
 * branch, and submits a recharge payment. Each result is exposed as Resource LiveData. The two
 * list loaders subscribe directly with xsubscribe and post success or error without a loading
 * state, while loadMemberBranch goes through the inherited invoke. recharge stores the chosen
 * payment method and amount in lastPaymentVO and lastPayAmount before sending, so they stay
 * readable once the result arrives.
 */
package com.solbevex.member.bull.android_bull_member.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.solbevex.member.bull.android_bull_member.client.model.ApiPayAmountBO
import com.solbevex.member.bull.android_bull_member.client.model.ApiPayResultBO
import com.solbevex.member.bull.android_bull_member.client.model.ApiRechargeActivityBO
import com.solbevex.member.bull.android_bull_member.common.BaseViewModel
import com.solbevex.member.bull.android_bull_member.common.Resource
import com.solbevex.member.bull.android_bull_member.extension.xsubscribe
import com.solbevex.member.bull.android_bull_member.repository.MoneyRepository
import com.solbevex.member.bull.android_bull_member.vo.PaymentVO

import io.reactivex.functions.Consumer

import java.math.BigDecimal

class RechargeViewModel : BaseViewModel() {

    private val moneyRepository = MoneyRepository()
    private val _payActivityList = MutableLiveData<Resource<List<ApiRechargeActivityBO>?>>()
    val payActivityList: LiveData<Resource<List<ApiRechargeActivityBO>?>>
        get() = _payActivityList

    var lastPaymentVO: PaymentVO? = null
    var lastPayAmount: BigDecimal? = null

    private val _memberBranchId = MutableLiveData<Resource<Int>>()
    val memberBranchId: LiveData<Resource<Int>>
        get() = _memberBranchId

    private val _payAmountList = MutableLiveData<Resource<List<ApiPayAmountBO>?>>()
    val payAmountList: LiveData<Resource<List<ApiPayAmountBO>?>>
        get() = _payAmountList

    private val _payResult = MutableLiveData<Resource<ApiPayResultBO>>()
    val payResult: LiveData<Resource<ApiPayResultBO>>
        get() = _payResult

    fun loadPayAmountList() {
        // The branch id is read at call time from the inherited getBranchId.
        val branchId = getBranchId()
        moneyRepository.getPayAmountList(branchId).xsubscribe(
                Consumer { _payAmountList.value = Resource.success(it) },
                Consumer {
                    it.printStackTrace()
                    // Only the message reaches observers; the full trace goes to the standard
                    // error stream.
                    _payAmountList.value = Resource.error(it.message)
                })
    }

    fun loadRechargeActivity() {
        val branchId = getBranchId()
        moneyRepository.getRechargeActivity(branchId).xsubscribe(
                Consumer { _payActivityList.value = Resource.success(it) },
                Consumer {
                    it.printStackTrace()
                    _payActivityList.value = Resource.error(it.message)
                })
    }

    fun recharge(bizId: String?, bizType: Int?, payAmount: BigDecimal?, branchId: Long?, paymentMark: String, paymentVO: PaymentVO) {
        // These are set before the request and never cleared here, so they hold the last attempt's
        // values even after a failure.
        lastPaymentVO = paymentVO
        lastPayAmount = payAmount
        _payResult.value = Resource.loading()
        // Only the bank card id is sent, as a string; if the payment method has no bank card or no
        // id, null is passed.
        moneyRepository.recharge(bizId, bizType,
                                 paymentVO.bankCardBo?.id?.toString(),
                                 branchId, payAmount, paymentMark)
                .xsubscribe(Consumer {
                       _payResult.value = Resource.success(it)
                   },
                   Consumer { _payResult.value = Resource.error(it.message, it) })
    }

    /**
     * Uses the inherited invoke instead of xsubscribe, and posts no loading state here.
     */
    fun loadMemberBranch() {
        val single = moneyRepository.findMemberBranch()
        invoke(single, _memberBranchId)
    }
}
