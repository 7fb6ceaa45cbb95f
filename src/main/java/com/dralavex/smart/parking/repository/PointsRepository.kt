/*
 * Wraps points and coupon-exchange calls as Singles over two tokened clients: MemberApi serves
 * only the score history, PointsApi everything else. The three list queries take an optional
 * ltTime and map through createPageSingle(), while single-object and unpaged calls use
 * createSingle(). No state is shared beyond the two clients, so calls may run in any order.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.MemberApi
import com.dralavex.smart.parking.client.api.PointsApi
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO
import com.dralavex.smart.parking.client.model.ApiPointsTaskBO
import com.dralavex.smart.parking.client.model.ApiScoreBO
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.common.ApiMapper.createPageSingle
import com.dralavex.smart.parking.common.ApiMapper.createSingle
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

/**
 * Has no constructor parameters, so both clients are fixed at construction.
 */
class PointsRepository : BaseRepository() {

    /**
     * Built with a token like pointsApi; used by getScoreList alone.
     */
    private val memberApi = ApiFactory.createApiWithToken(MemberApi::class.java)

    /**
     * Serves every method except getScoreList; getPointInfo calls its getPointDetail, and exchange
     * yields a Long through createSingle().
     */
    private val pointsApi = ApiFactory.createApiWithToken(PointsApi::class.java)

    /**
     * 获取积分明细
     */
    fun getScoreList(ltTime: Long?): Single<List<ApiScoreBO>> =
            memberApi.getScoreList(ltTime).map(createPageSingle())

    /**
     * 获取可兑换积分列表
     */
    fun getExchangeScoreList(ltTime: Long?): Single<List<ApiScoreBO>> =
            pointsApi.getExchangeScoreList(ltTime).map(createPageSingle())

    /**
     * 获取可兑换优惠券列表
     */
    fun getExchangeCouponList(ltTime: Long?): Single<List<ApiCouponBO>> =
            pointsApi.getExchangeCouponList(ltTime).map(createPageSingle())

    /**
     * 兑换优惠券
     */
    fun exchange(couponId: Long): Single<Long> =
            pointsApi.exchange(couponId).map(createSingle())

    /**
     * 获取我的积分信息
     */
    fun getPointInfo(): Single<ApiPointsDetailBO> =
            pointsApi.getPointDetail().map(createSingle())

    /**
     * 获取任务列表
     */
    fun getPointTaskList(): Single<List<ApiPointsTaskBO>> =
            pointsApi.getPointTaskList().map(createSingle())

    /**
     * 获取签到数据
     */
    fun getSignDate(): Single<List<ApiSignDataBO>> =
            pointsApi.getSignDate().map(createSingle())

    /**
     * 点击签到
     */
    fun clickSign(): Single<Any> =
            pointsApi.clickSign().map(createSingle())
}
