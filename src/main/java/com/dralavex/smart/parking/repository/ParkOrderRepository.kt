/*
 * Exposes parking-order payment as an Rx Single, built on a ParkApi client that is created when
 * the repository is constructed.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.ParkApi
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

class ParkOrderRepository : BaseRepository() {
    private val parkOrderApi = ApiFactory.createApiWithToken(ParkApi::class.java)

    /**
     * The order code goes to the API unchanged, and ApiMapper's single-value mapper unwraps the
     * reply to its payment object.
     */
    fun payParkOrder(orderCode: String): Single<ApiPaymentBO> =
        parkOrderApi.payParkOrder(orderCode).map(ApiMapper.createSingle())
}
