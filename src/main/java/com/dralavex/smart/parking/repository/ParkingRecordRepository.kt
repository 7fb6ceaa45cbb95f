/*
 * Exposes parking-record calls (listing, detail, overdue payment and rating) as Singles over one
 * tokened ParkingRecordApi, each mapped through createSingle().
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.ParkingRecordApi
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.common.ApiMapper.createSingle
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

class ParkingRecordRepository : BaseRepository() {

    /**
     * Built once per repository with a token; getParkingRecordList passes status, ltTime,
     * parkingType in the API's order, not its own.
     */
    private val parkingRecordApi = ApiFactory.createApiWithToken(ParkingRecordApi::class.java)

    /**
     * 获取停车记录列表
     */
    fun getParkingRecordList(
            status: Int,
            parkingType: Int?,
            ltTime: Long?)
            : Single<List<ApiParkingRecordBO>> =
            parkingRecordApi
                    .getParkingRecordList(status, ltTime, parkingType)
                    .map(createSingle())

    /**
     * Arguments are reordered for the API as orderCodes, cardId, paymentMark; cardId may be null.
     */
    fun payOverdueOrders(
            orderCodes: String,
            paymentMark: String,
            cardId: Long?): Single<ApiPayResultBO> =
            parkingRecordApi
                    .payOverdueOrders(orderCodes, cardId, paymentMark)
                    .map(createSingle())

    fun getParkingRecordDetail(orderCode: String): Single<ApiParkingRecordBO> =
            parkingRecordApi
                    .getParkingRecordDetail(orderCode)
                    .map(createSingle())

    /**
     * The result is typed Any, so callers only learn success or failure.
     */
    fun ratingOrder(ratingNum: Int, orderId: Long): Single<Any> =
            parkingRecordApi
                    .ratingOrder(ratingNum, orderId)
                    .map(createSingle())

}
