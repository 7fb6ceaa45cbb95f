/*
 * Exposes an order's booking record and the result of an unlock request as LiveData, both looked
 * up by order id through BookParkRepository. Each method passes the repository's stream and the
 * LiveData it should fill to BaseViewModel.invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BookParkRepository

class UnlockViewModel : BaseViewModel() {

    private val bookParkRepository = BookParkRepository()

    private val _envUnlock = MutableLiveData<Resource<Any>>()
    val envUnlock: LiveData<Resource<Any>> = _envUnlock

    private val _bookRecord = MutableLiveData<Resource<ApiBookRecordBO>>()
    val bookRecord: LiveData<Resource<ApiBookRecordBO>> = _bookRecord


    fun loadBookRecord(orderId: Long) {
        invoke(bookParkRepository.getBookRecordDetail(orderId), _bookRecord)
    }

    fun unlock(orderId: Long) {
        invoke(bookParkRepository.unlock(orderId), _envUnlock)
    }

}
