/*
 * Backs a parking-record detail screen with three independent LiveData streams: the record loaded
 * by order code, the user's account info, and the result of paying that order.
 * loadParkingRecordDetail and loadUserInfo do not depend on each other. payOrder remembers the
 * chosen PaymentVO, then hands the request and _envPayOrder to the repository's invoke helper.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.ParkingRecordRepository
import com.dralavex.smart.parking.vo.PaymentVO
import io.reactivex.functions.Consumer

class ParkingRecordDetailViewModel : BaseViewModel() {

    private val parkingRecordRepository = ParkingRecordRepository()
    private val accountRepository = AccountRepository()
    private val _parkingRecord = MutableLiveData<Resource<ApiParkingRecordBO>>()
    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    private val _envPayOrder = MutableLiveData<Resource<ApiPayResultBO>>()
    /**
     * Assigned by payOrder before the request is sent, so it already holds the newly chosen
     * PaymentVO while that payment is still pending.
     */
    var lastPaymentVO: PaymentVO? = null

    val parkingRecord: LiveData<Resource<ApiParkingRecordBO>>
        get() = _parkingRecord

    val userInfo: LiveData<Resource<ApiUserInfoBO>>
        get() = _userInfo


    val payResult: LiveData<Resource<ApiPayResultBO>>
        get() = _envPayOrder

    fun loadParkingRecordDetail(orderCode: String) {
        _parkingRecord.value = Resource.loading()
        parkingRecordRepository.getParkingRecordDetail(orderCode)
                .xsubscribe(Consumer { _parkingRecord.value = Resource.success(it) },
                        Consumer { _parkingRecord.value = Resource.error(it.message, it) })
    }

    fun payOrder(orderCode: String, paymentMark: String, paymentVO: PaymentVO) {
        lastPaymentVO = paymentVO
        // bankCardBo?.id gives null when the PaymentVO has no bank card, and that null is passed
        // on to payOverdueOrders unchanged.
        parkingRecordRepository.payOverdueOrders(orderCode, paymentMark, paymentVO.bankCardBo?.id).invoke(_envPayOrder)
    }

    fun loadUserInfo() {
        accountRepository.getUserInfo().invoke(_userInfo)
    }
}
