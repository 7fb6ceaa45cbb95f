/*
 * Gathers what a parking booking needs and submits it. User info, the plates available for booking
 * and the branch's booking rule each load through invoke into their own LiveData. bookPark then
 * sends the filled-in save object and reports into envBookPark.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.BookParkRepository
import com.dralavex.smart.parking.vo.PaymentVO

class BookParkViewModel : BaseViewModel() {

    private val bookParkRepository = BookParkRepository()
    private val accountRepository = AccountRepository()

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>>
        get() = _userInfo

    private val _envBookPark = MutableLiveData<Resource<ApiPayResultBO>>()
    val envBookPark: LiveData<Resource<ApiPayResultBO>>
        get() = _envBookPark

    private val _plateList = MutableLiveData<Resource<List<ApiPlateBO>>>()
    val plateList: LiveData<Resource<List<ApiPlateBO>>>
        get() = _plateList

    private val _bookRule = MutableLiveData<Resource<String>>()
    val bookRule: LiveData<Resource<String>>
        get() = _bookRule

    /**
     * Set on every bookPark call, so it holds the payment choice of the latest request, or null
     * when none was given.
     */
    var lastPaymentVO: PaymentVO? = null

    fun bookPark(bookParkSaveVO: ApiBookParkSaveVO, paymentVO: PaymentVO?) {
        lastPaymentVO = paymentVO
        // Writes into the caller's save object. cardId becomes null when there is no payment or
        // the payment has no bank card, so any earlier card id is cleared.
        bookParkSaveVO.cardId = paymentVO?.bankCardBo?.id
        invoke(bookParkRepository.bookPark(bookParkSaveVO), _envBookPark)
    }

    fun loadBookPlateList() {
        invoke(bookParkRepository.getBookPlateList(), _plateList)
    }

    fun loadBookRule() {
        invoke(bookParkRepository.getBookRule(getBranchId()), _bookRule)
    }

    fun loadUserInfo() {
        invoke(accountRepository.getUserInfo(), _userInfo)
    }

}
