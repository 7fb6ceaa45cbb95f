/*
 * Declares two Retrofit reads of reservation records. One is a paged list that takes an optional
 * ltTime, dropped from the query when null. The other is a detail fetch where the Kotlin parameter
 * named code is sent as the id query value.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.ApiResponse
import com.dralavex.smart.parking.client.PageApiResponse
import com.dralavex.smart.parking.client.model.ApiBookRecordBO

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ParkRecordApi {

    /**
     * 预定记录
     */
    @GET("api/preordainLog/list")
    @Headers("Content-Type:application/json")
    fun getBookRecordList(@Query("ltTime") ltTime: Long? = null
    ): Single<PageApiResponse<ApiBookRecordBO>>


    /**
     * 预定记录详情
     */
    @GET("api/preordainLog/detail")
    fun getBookRecordDetail(@Query("id") code: Long?): Single<ApiResponse<ApiBookRecordBO>>

}
