/*
 * Supports monthly-pass opening: loading user info, opening a plan in the old or new form, and a
 * pre-payment check. open and openNew both record the PaymentVO in lastPaymentVO before they start
 * the request. Both report to envOpenMonthlyPlan, so the holder does not show which variant ran.
 * paymentCheck reports separately on paymentCheckData.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.MonthlyRepository
import com.dralavex.smart.parking.vo.PaymentVO

class MonthlyDetailViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val monthlyRepository = MonthlyRepository()

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>> = _userInfo

    /**
     * Every open or openNew call overwrites this, so it holds the most recent payment request even
     * while an earlier one is still pending.
     */
    var lastPaymentVO: PaymentVO? = null

    private val _envOpenMonthlyPlan = MutableLiveData<Resource<ApiPayResultBO>>()
    val envOpenMonthlyPlan: LiveData<Resource<ApiPayResultBO>> = _envOpenMonthlyPlan


    private val _paymentCheckData = MutableLiveData<Resource<String>>()
    val paymentCheckData: LiveData<Resource<String>> = _paymentCheckData


    fun loadUserInfo() {
        invoke(accountRepository.getUserInfo(), _userInfo)
    }

    /**
     * @description 开通月租 paymentVO: 支付请求
     */
    fun open(planId: Long, plate: String, startDate: Long, mark: String, paymentVO: PaymentVO) {
        lastPaymentVO = paymentVO
        // The repository takes mark before startDate, the reverse of this method's parameter
        // order. When no bank card is set, null is sent as the card id.
        invoke(
            monthlyRepository.openMonthlyService(planId, plate, mark, startDate, paymentVO.bankCardBo?.id),
            _envOpenMonthlyPlan
        )
    }

    /**
     * @description 开通新版月租
     */
    fun openNew(monthlyCardExtId: Long, monthlyParkCardId: Long, numberPlate: String, referrerNo: String, startDate: Long? = null, paymentVO: PaymentVO) {
        lastPaymentVO = paymentVO

        // Unlike open, the remark comes from paymentVO.mark and the branch id from getBranchId.
        // startDate is null when it is not given.
        invoke(
            monthlyRepository.openNewMonthlyService(getBranchId(), monthlyCardExtId, monthlyParkCardId, numberPlate, paymentVO.mark, referrerNo, startDate, paymentVO.bankCardBo?.id),
            _envOpenMonthlyPlan
        )
    }

    /**
     * @description 月卡支付校验
     */
    fun paymentCheck(numberPlate: String, monthlyParkCardId: Long) {
        invoke(monthlyRepository.paymentCheck(numberPlate, monthlyParkCardId), _paymentCheckData)
    }
}
