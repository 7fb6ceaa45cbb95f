/*
 * Declares the Retrofit endpoints for parking reservations, and each call returns an RxJava Single
 * of the shared ApiResponse wrapper. They cover listing bookable car parks near a point, reading
 * the rule text and the on/off switch for a branch, listing durations for one park, and listing
 * plates. Booking posts an ApiBookParkSaveVO as the request body and yields an ApiPayResultBO.
 * Cancelling and unlocking take only an order id.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.ApiResponse
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiPreordainDurationBO

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface BookParkApi {

    /**
     *  获得预定停车场列表
     */
    @GET("/api/preordain/listCarPark")
    fun getBookParkList(@Query("branchId") branchId: Long,
                        @Query("name") parkName: String,
                        @Query("latitude") latitude: Double?,
                        @Query("longitude") longitude: Double?
    ): Single<ApiResponse<List<ApiParkBO>>>


    /**
     *  获得预定规则
     */
    @GET("/api/preordain/preordainRule")
    fun getBookRule(@Query("branchId") branchId: Long): Single<ApiResponse<String>>


    /**
     *  预定功能是否开启
     */
    @GET("/api/preordain/preordainSwitch")
    fun isBookAvailable(@Query("branchId") branchId: Long): Single<ApiResponse<Boolean>>


    /**
     * 预定时长列表
     */
    @GET("/api/preordain/listPreordainDuration")
    fun getDurationList(@Query("parkId") parkId: Long): Single<ApiResponse<List<ApiPreordainDurationBO>>>


    /**
     * 预定
     */
    @POST("api/preordain/preordain")
    fun bookPark(@Body bookParkSaveVO: ApiBookParkSaveVO): Single<ApiResponse<ApiPayResultBO>>


    /**
     * 取消
     */
    @PUT("/api/preordain/cancelPreordain")
    fun cancelBookOrder(@Query("orderId") orderId: Long): Single<ApiResponse<Any>>


    /**
     * 解锁
     */
    @PUT("/api/preordain/unlock")
    fun unlock(@Query("orderId") orderId: Long): Single<ApiResponse<Any>>


    /**
     *  获取车牌列表
     */
    @GET("/api/preordain/listNumberPlate")
    fun getBookPlateList(): Single<ApiResponse<List<ApiPlateBO>>>

}
