/*
 * Wraps the token-authenticated user API calls as RxJava Singles and passes each response through
 * an ApiMapper function. Logout and coupon transfer discard the response body, exchange yields a
 * BigDecimal, and the coupon log yields one page's list of records. Nothing is sent until a caller
 * subscribes to the returned Single.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.bean.ElectronicRecordBO
import com.dralavex.smart.parking.client.api.UserApi
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Single
import java.math.BigDecimal

class UserRepository : BaseRepository() {

    /**
     * Built through createApiWithToken once per repository instance and shared by all four calls
     * below.
     */
    private val userApi = ApiFactory.createApiWithToken(UserApi::class.java)

    /**
     * 退出登录
     */
    fun logout(): Single<Any> =
        userApi.logout().map(ApiMapper.createNullSingle())

    /**
     * 兑换禁停券
     * @param code 兑换码
     */
    fun exchangeUsingGET(code: String): Single<BigDecimal> =
        userApi.exchangeUsingGET(code).map(ApiMapper.createSingle())


    /**
     * 转赠禁停券
     */
    fun transferUsingGET(mobile: String, value: BigDecimal): Single<Any> =
        userApi.transferUsingGET(mobile, value).map(ApiMapper.createNullSingle())

    /**
     * 电子券流水
     */
    fun electronicCouponLogUsingGET(type: Int?): Single<MutableList<ElectronicRecordBO>> =
        userApi.electronicCouponLogUsingGET(System.currentTimeMillis(), type).map(ApiMapper.createPageSingle())
}
