/*
 * Submits an invoice request and reports the outcome on envMakeInvoice.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiInvoiceSaveVO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.InvoiceRepository

class MakeInvoiceViewModel : BaseViewModel() {
    private val invoiceRepository = InvoiceRepository()

    private val _envMakeInvoice = MutableLiveData<Resource<Any>>()
    val envMakeInvoice: LiveData<Resource<Any>> = _envMakeInvoice

    /**
     * The caller's ApiInvoiceSaveVO is passed through without any checks here, and every call
     * reports to the same holder.
     */
    fun makeInvoice(invoice: ApiInvoiceSaveVO) {
        invoke(invoiceRepository.makeInvoice(invoice), _envMakeInvoice)
    }
}
