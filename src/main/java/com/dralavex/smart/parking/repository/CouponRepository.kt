package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.CouponApi
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Single

class CouponRepository : BaseRepository() {
    private val couponApi = ApiFactory.createApiWithToken(CouponApi::class.java)

    /** One page of the member's coupons of a type, before ltTime (null: the newest). */
    fun getCouponList(type: Int?, ltTime: Long?): Single<List<ApiCouponBO>> =
            couponApi.getCouponList(ltTime, type).map(ApiMapper.createPageSingle())
}
