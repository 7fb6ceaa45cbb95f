/*
 * Fetches the launch advert and adverts by type through an AppApi client built without a token.
 * Each response is passed through an ApiMapper single mapper.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.AppApi
import com.dralavex.smart.parking.client.model.ImgBo
import com.dralavex.smart.parking.client.model.InitImgBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Single

class AppRepository : BaseRepository() {

    fun getLaunchAdvert(): Single<ImgBo> = appApi.launchAdvert.map(ApiMapper.createSingle())

    private val appApi = ApiFactory.createApiWithoutToken(AppApi::class.java)

    fun getAdvertUsingGET(type:Int): Single<InitImgBO> = appApi.getAdvertUsingGET(type).map(ApiMapper.createSingle())

    /**
     * Type values that callers can pass to getAdvertUsingGET.
     */
    companion object {
        const val AD_TYPE_CHARGE = 6
        const val AD_TYPE_ORDER = 5
    }
}
