/*
 * Declares the Retrofit reads behind the main screen, each returning an RxJava Single of
 * ApiResponse. They cover cities, car parks sorted by sortType around a point, banners, adverts,
 * the pop-up advert, the member message, card status and an arrears notice string. There is also
 * one write, memberBindBranch, which posts a branch id.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.ApiResponse
import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiAlertAdvertBO
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Nullable query parameters are dropped from the URL when null, so getCityList with its defaults
 * sends no filters at all. memberBindBranch is a POST with no body, so its branch id travels only
 * in the query string, and its path starts with a slash while the others do not.
 */
interface IndexApi {


    /**
     * 城市列表
     */
    @GET("api/index/city_list")
    fun getCityList(@Query("areaName")areaName: String? = null,
                    @Query("cityName")cityName: String? = null
    ): Single<ApiResponse<List<ApiAreaBO>>>


    /**
     * 停车场列表
     */
    @GET("api/index/park_list")
    fun getParkList(@Query("branchId")branchId: Long?,
                    @Query("latitude")latitude: Double?,
                    @Query("longitude")longitude: Double?,
                    @Query("sortType")sortType: Int?
    ): Single<ApiResponse<List<ApiParkBO>>>


    /**
     * 主页广告条列表
     */
    @GET("api/index/banner_list")
    fun getBannerList(@Query("branchId")branchId: Long?): Single<ApiResponse<List<ApiBannerBO>>>


    /**
     * 主页消息
     */
    @GET("api/index/leave_message")
    fun getIndexNotification(): Single<ApiResponse<ApiMemberMessageBO>>


    /**
     * 广告列表
     */
    @GET("api/index/advert")
    fun getAdvert(@Query("branchId")branchId: Long?): Single<ApiResponse<List<ApiAdvertBO>>>


    /**
     * 会员卡状态
     */
    @GET("api/index/cardStatus")
    fun getCardStatus(): Single<ApiResponse<List<ApiCardBO>>>

    /**
     * 弹窗广告
     */
    @GET("api/index/alertAdvert")
    fun getAlertAdvert(): Single<ApiResponse<ApiAlertAdvertBO>>

    /**
     * 会员绑定分公司
     */
    @POST("/api/member/memberBindBranch")
    fun memberBindBranch(@Query("branchId") branchId: Long): Single<ApiResponse<Any>>

    /**
     *  接口	: 是否需要补交费用
     */
    @GET("api/index/arrearsNotice")
    fun isNeedRepay(): Single<ApiResponse<String>>
}
