/*
 * Pages through historical invoices by handing each repository page to the paging helper in
 * PageViewModel.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.InvoiceRepository

class InvoiceHistoryViewModel :PageViewModel(){

    private val invoiceRepository = InvoiceRepository()

    private val _historyInvoiceList = MutableLiveData<PageResource<List<ApiInvoiceBO>>>()

    /**
     * ltTime is the paging cursor passed to the repository, and isFirst is forwarded so invoke can
     * treat a first page differently from later ones.
     */
    override fun load(ltTime: Long?, isFirst:Boolean) {
        invoke(invoiceRepository.getHistoryInvoiceList(ltTime), _historyInvoiceList,isFirst)
    }

    val historyInvoiceList: LiveData<PageResource<List<ApiInvoiceBO>>>
        get() = _historyInvoiceList
}
