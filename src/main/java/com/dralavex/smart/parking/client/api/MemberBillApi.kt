/*
 * Declares a single Retrofit call that posts to the bill list endpoint and returns a paged
 * response of ApiMemberBillBO. Both query filters default to null and are then left out of the
 * URL.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.PageApiResponse
import com.dralavex.smart.parking.client.model.ApiMemberBillBO

import io.reactivex.Single

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MemberBillApi {

    /**
     * 账单列表
     */
    @Headers("Content-Type:application/json")
    @POST("api/bill/list")
    fun getBillList(@Query("ltTime") ltTime: Long? = null,
                    @Query("type") type: Int? = null
    ): Single<PageApiResponse<ApiMemberBillBO>>

}
