/*
 * Pages through booking records. The PageViewModel base drives load, which passes ltTime to
 * getBookRecordList and hands the result, _bookRecordList and isFirst to invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.BookParkRepository

class BookRecordViewModel : PageViewModel() {

    private val bookParkRepository = BookParkRepository()

    private val _bookRecordList = MutableLiveData<PageResource<List<ApiBookRecordBO>>>()
    val bookRecordList: LiveData<PageResource<List<ApiBookRecordBO>>>
        get() = _bookRecordList

    override fun load(ltTime: Long?, isFirst: Boolean) {
        invoke(bookParkRepository.getBookRecordList(ltTime), _bookRecordList, isFirst)
    }

}
