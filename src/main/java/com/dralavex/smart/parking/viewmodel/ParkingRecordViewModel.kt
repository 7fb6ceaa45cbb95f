/*
 * Pages through parking records and can pay several overdue ones at once. load, an override from
 * PageViewModel, fetches a page filtered by status and type. It converts that page into
 * ParkingRecordVO objects with BeanUtils.copy and pushes the result into parkingRecordList along
 * with the isFirst flag. pay sends all chosen orders in one request and reports into payResult,
 * while loadUserInfo fills userInfo.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.ParkingRecordRepository
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.vo.ParkingRecordVO
import com.dralavex.smart.parking.vo.PaymentVO
import io.reactivex.Single
import io.reactivex.functions.Consumer

class ParkingRecordViewModel : PageViewModel() {

    private val parkingRecordRepository = ParkingRecordRepository()
    private val accountRepository = AccountRepository()
    /**
     * These are the filters read by load; set them before reloading so the next page request uses
     * them. status starts at 1, and a null type is passed through as null.
     */
    var status: Int = 1
    var type: Int? = null
    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    private val _parkingRecordList = MutableLiveData<PageResource<List<ParkingRecordVO>>>()
    private val _payResult = MutableLiveData<Resource<ApiPayResultBO>>()
    var lastPaymentVO: PaymentVO? = null

    val userInfo: LiveData<Resource<ApiUserInfoBO>>
        get() = _userInfo

    val parkingRecordList: LiveData<PageResource<List<ParkingRecordVO>>>
        get() = _parkingRecordList

    val payResult: LiveData<Resource<ApiPayResultBO>>
        get() = _payResult


    override fun load(ltTime: Long?, isFirst: Boolean) {
        val single = parkingRecordRepository.getParkingRecordList(status, type, ltTime).map {
            BeanUtils.copy(it, ParkingRecordVO::class.java)
        }
        single.invoke(_parkingRecordList, isFirst)
    }


    fun pay(records: ArrayList<ParkingRecordVO>, mark: String, lastPaymentVO: PaymentVO) {
        this.lastPaymentVO = lastPaymentVO
        _payResult.value = Resource.loading()
        // The order codes are joined with commas into one string, so one payOverdueOrders call
        // covers every selected record; for example, records with codes A1 and B2 give "A1,B2".
        Single.just(records).map { records.joinToString(",") { it.orderCode } }
                .flatMap { parkingRecordRepository.payOverdueOrders(it, mark, lastPaymentVO.bankCardBo?.id) }
                .xsubscribe(Consumer { _payResult.value = Resource.success(it) },
                        Consumer { _payResult.value = Resource.error(it.message, it) })
    }

    fun loadUserInfo() {
        accountRepository.getUserInfo().invoke(_userInfo)
    }


}
