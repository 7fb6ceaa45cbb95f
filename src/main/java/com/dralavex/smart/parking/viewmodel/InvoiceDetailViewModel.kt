/*
 * Loads a single invoice by id and exposes it as a Resource. A loading state is posted first,
 * followed by either success with the ApiInvoiceBO or an error built from the failure's message
 * and the throwable.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.InvoiceRepository

import io.reactivex.functions.Consumer

class InvoiceDetailViewModel :BaseViewModel(){

    private var invoiceRepository = InvoiceRepository()

    private val _invoice = MutableLiveData<Resource<ApiInvoiceBO>>()

    val invoice: LiveData<Resource<ApiInvoiceBO>>
        get() = _invoice

    /**
     * Each call posts loading again, so calling it twice replaces whatever result observers saw
     * before.
     */
    fun loadInvoiceDetail(invoiceId:Long){
        _invoice.value = Resource.loading()
        xsubscribe(invoiceRepository.getInvoiceDetail(invoiceId), Consumer {
            _invoice.value = Resource.success(it)
        }, Consumer {
            _invoice.value = Resource.error(it.message,it)
        })
    }
}
