/*
 * Looks up a road order by number plate through one tokened ScanApi, returning it as a Single
 * mapped through createSingle().
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.ScanApi
import com.dralavex.smart.parking.client.model.ApiRoadOrderBO
import com.dralavex.smart.parking.common.ApiMapper.createSingle
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

class ScanRepository : BaseRepository() {

    private val scanApi = ApiFactory.createApiWithToken(ScanApi::class.java)

    /**
     * parkingCode may be null and is forwarded unchanged.
     */
    fun getOrderDetail(numberPlate: String, parkingCode: String?): Single<ApiRoadOrderBO> =
            scanApi.getOrderDetail(numberPlate, parkingCode).map(createSingle())

}
