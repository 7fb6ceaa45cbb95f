/*
 * Exposes InvoiceApi calls through one client built with a token. Saving an invoice gives a
 * Completable via flatMapCompletable. The two list calls go through createPageSingle and take an
 * ltTime value that is forwarded unchanged, and the detail call uses createSingle.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.InvoiceApi
import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.client.model.ApiInvoiceOrderBO
import com.dralavex.smart.parking.client.model.ApiInvoiceSaveVO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Completable
import io.reactivex.Single

/**
 *  invoice repository
 */
class InvoiceRepository : BaseRepository() {
    private val invoiceApi =
        ApiFactory.createApiWithToken(InvoiceApi::class.java)

    fun makeInvoice(invoice: ApiInvoiceSaveVO): Completable {
        return invoiceApi.makeInvoice(invoice)
            .flatMapCompletable(ApiMapper.createCompletable())
    }

    /**
     * ltTime and type may be null and are passed to the API as they are.
     */
    fun getInvoiceList(ltTime: Long?, type: Int?): Single<List<ApiInvoiceOrderBO>> {
        return invoiceApi.getInvoiceOrderList(ltTime, type)
            .map(ApiMapper.createPageSingle())
    }

    /**
     * ltTime defaults to null, so callers can omit it and the request is sent without it.
     */
    fun getHistoryInvoiceList(ltTime: Long?=null): Single<List<ApiInvoiceBO>> {
        return invoiceApi.getHistoryInvoiceList(ltTime)
            .map(ApiMapper.createPageSingle())
    }

    fun getInvoiceDetail(invoiceId: Long): Single<ApiInvoiceBO> {
        return invoiceApi.getInvoiceDetail(invoiceId)
            .map(ApiMapper.createSingle())
    }
}
