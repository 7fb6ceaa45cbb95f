/*
 * Pages through invoice orders of one type. Each repository page is converted to InvoiceOrderVO
 * and handed to the PageViewModel paging helper, together with the flag that marks the first page.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.InvoiceRepository
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.vo.InvoiceOrderVO

/**
 * 开票列表
 */
class InvoiceListViewModel : PageViewModel() {
    /**
     * Read on every load call rather than once, so it must be set before loading, and a new type
     * only applies to the pages fetched after it changes.
     */
    var type = 0
    private val invoiceRepository = InvoiceRepository()
    private val _orderList = MutableLiveData<PageResource<List<InvoiceOrderVO>>>()

    override fun load(ltTime: Long?, isFirst:Boolean) {
        val single = invoiceRepository.getInvoiceList(ltTime, type)
            .map { it -> BeanUtils.copy(it, InvoiceOrderVO::class.java) }
        invoke(single, _orderList,isFirst)
    }

    val orderList: LiveData<PageResource<List<InvoiceOrderVO>>>
        get() = _orderList
}
