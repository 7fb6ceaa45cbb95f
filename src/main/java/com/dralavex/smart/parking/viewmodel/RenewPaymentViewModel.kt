/*
 * Supports extending paid parking time: it reads the account balance and the time-scale company
 * setting, quotes the cost of extending a lot by some minutes, and submits the renewal. The
 * branch-specific calls read the branch id from SPUtils under KEY_HISTORY_BRANCH_ID on every call.
 * They therefore use whichever branch was last stored there. Each result is published on its own
 * LiveData through the base class's invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.client.model.ApiCompanySettingBO
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.MoneyRepository
import com.dralavex.smart.parking.repository.ParkRepository

import java.math.BigDecimal

class RenewPaymentViewModel : BaseViewModel() {
    private val moneyRepository = MoneyRepository()
    private val parkRepository = ParkRepository()

    private val _balance = MutableLiveData<Resource<BigDecimal>>()
    val balance: LiveData<Resource<BigDecimal>>
        get() = _balance

    private val _timeScale = MutableLiveData<Resource<ApiCompanySettingBO>>()
    val timeScale: LiveData<Resource<ApiCompanySettingBO>>
        get() = _timeScale

    private val _cost = MutableLiveData<Resource<ApiParkingAmountBO>>()
    val cost: LiveData<Resource<ApiParkingAmountBO>>
        get() = _cost

    private val _envRenewPayment = MutableLiveData<Resource<ApiPaymentBO>>()
    val envRenewPayment: LiveData<Resource<ApiPaymentBO>>
        get() = _envRenewPayment



    fun loadBalance() {
        invoke(moneyRepository.getBalance(), _balance)
    }

    fun loadTimeScale() {
        // Read at call time, so a branch stored after the view model was created is still picked
        // up.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")
        invoke(parkRepository.getTimeScale(branchId), _timeScale)
    }

    /**
     * 计算费用
     */
    fun calculateCost(lotCode: String, minute: Int, plate: String) {
        // Only quotes the amount into cost; renewPayment is the call that submits the renewal.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")
        invoke(parkRepository.calculateCost(branchId, lotCode, minute, plate), _cost)
    }

    /**
     * 续费
     */
    fun renewPayment(lotCode: String?, plate: String?, minute: Int?) {
        // Unlike calculateCost, lotCode, plate and minute may be null here and are passed to the
        // repository unchanged.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")
        invoke(parkRepository.renewPayment(branchId, lotCode, plate, minute), _envRenewPayment)
    }
}
