/*
 * Loads the detail of one booking record by its id. loadBookRecord passes the repository's
 * getBookRecordDetail call and _bookRecord to invoke, and observers read the outcome through
 * bookRecord.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BookParkRepository

class BookRecordDetailViewModel : BaseViewModel() {

    private val bookParkRepository = BookParkRepository()

    private val _bookRecord = MutableLiveData<Resource<ApiBookRecordBO>>()
    val bookRecord: LiveData<Resource<ApiBookRecordBO>>
        get() = _bookRecord

    fun loadBookRecord(recordId: Long) {
        invoke(bookParkRepository.getBookRecordDetail(recordId), _bookRecord)
    }

}
