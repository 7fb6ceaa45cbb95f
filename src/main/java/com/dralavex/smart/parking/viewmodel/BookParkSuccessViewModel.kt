/*
 * Backs the booking result: loadBookRecord fetches one record's detail by id into bookRecord, and
 * cancelBookOrder cancels by order id into envCancelOrder. The two requests are independent and
 * each is passed to invoke with its own LiveData, so a cancel result never overwrites the loaded
 * record.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BookParkRepository

class BookParkSuccessViewModel : BaseViewModel() {

    private val bookParkRepository = BookParkRepository()

    private val _bookRecord = MutableLiveData<Resource<ApiBookRecordBO>>()
    val bookRecord: LiveData<Resource<ApiBookRecordBO>>
        get() = _bookRecord

    private val _envCancelOrder = MutableLiveData<Resource<Any>>()
    val envCancelOrder: LiveData<Resource<Any>>
        get() = _envCancelOrder

    fun loadBookRecord(recordId: Long) {
        invoke(bookParkRepository.getBookRecordDetail(recordId), _bookRecord)
    }

    fun cancelBookOrder(orderId: Long) {
        invoke(bookParkRepository.cancelBookOrder(orderId), _envCancelOrder)
    }

}
