/*
 * Cancels a booking by order id and loads the booking rule for the branch id that getBranchId
 * returns.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.BookParkRepository

class BookCardViewModel : BaseViewModel() {

    private val bookParkRepository = BookParkRepository()

    private val _envCancelBookOrder = MutableLiveData<Resource<Any>>()
    val envCancelBookOrder: LiveData<Resource<Any>>
        get() = _envCancelBookOrder

    private val _bookRule = MutableLiveData<Resource<String>>()
    val bookRule: LiveData<Resource<String>>
        get() = _bookRule


    fun cancelBook(orderId: Long) {
        // Subscribed through xsubscribe instead of invoke, so the outcome is written by success on
        // completion or by error with the thrown value, both into _envCancelBookOrder.
        bookParkRepository.cancelBookOrder(orderId).xsubscribe({
            success(_envCancelBookOrder)
        }, {
            error(_envCancelBookOrder, it)
        })
    }

    fun loadBookRule() {
        invoke(bookParkRepository.getBookRule(getBranchId()), _bookRule)
    }

}
