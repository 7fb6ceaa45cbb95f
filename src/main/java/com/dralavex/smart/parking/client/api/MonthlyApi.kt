/*
 * Declares the Retrofit endpoints for monthly parking cards, each returning an RxJava Single of
 * either ApiResponse or, for the parked list, PageApiResponse. The calls list monthly-capable
 * parks, the plans for a park and plate, and the possible start dates. They then open a service
 * through api/monthly/payment, which returns an ApiPayResultBO. The section marked for new cards
 * looks up parks and buyable cards by a string area id, lists cards linked to a plate, and runs a
 * pre-payment check that returns a string. Every parameter is sent as a query value; none of these
 * calls declares a @Body.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.ApiResponse
import com.dralavex.smart.parking.client.PageApiResponse
import com.dralavex.smart.parking.client.model.ApiMonthlyParkingBO
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO

import io.reactivex.Single

import java.util.Date

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MonthlyApi {
    /**
     * Returns a page rather than a plain list; ltTime may be null and is then omitted, while
     * numberPlate is always sent.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/listMonthlyPark")
    fun getMonthlyParkingList(@Query("numberPlate") numberPlate: String,
                              @Query("ltTime") ltTime: Long?
    ): Single<PageApiResponse<ApiMonthlyParkingBO>>

    /**
     * carParkId and monthlyCardName may be null and are then left out, so only numberPlate is sure
     * to reach the server.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/listMonthly")
    fun getMonthlyCardList(@Query("carParkId") carParkId: Long?,
                           @Query("numberPlate") numberPlate: String,
                           @Query("monthlyCardName") monthlyCardName: String? = null
    ): Single<ApiResponse<List<ApiMonthlyPlanBO>>>

    /**
     * Branch, coordinates and name are each optional; any of them that is null is not sent.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/listPark")
    fun getMonthlyParkList(@Query("branchId") branchId: Long?,
                           @Query("latitude") latitude: Double?,
                           @Query("longitude") longitude: Double?,
                           @Query("carParkName") carParkName: String? = null
    ): Single<ApiResponse<List<ApiParkBO>>>


    /**
     * The Kotlin name planId is sent under the query name monthlyCardId, the same mapping
     * openMonthlyService uses, and the reply is a list of Date values.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/getStartDate")
    fun getStartDayList(@Query("monthlyCardId") planId: Long?,
                        @Query("numberPlate") plate: String
    ): Single<ApiResponse<List<Date>>>

    /**
     * Takes a non-null card id and returns the same ApiMonthlyPlanBO list type as
     * getMonthlyCardList.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/listMonthlyDetail")
    fun findListMonthlyDetail(@Query("monthlyCardId") monthlyCardId: Long
    ): Single<ApiResponse<List<ApiMonthlyPlanBO>>>


    /**
     * Shares the api/monthly/payment path with openNewMonthlyService; here only startDate and
     * cardId are optional.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/payment")
    fun openMonthlyService(@Query("monthlyCardId") planId: Long,
                           @Query("numberPlate") numberPlate: String,
                           @Query("paymentMark") paymentMark: String,
                           @Query("startDate") startDate: Long? = null,
                           @Query("cardId") cardId: Long? = null
    ): Single<ApiResponse<ApiPayResultBO>>

    /**
     * Posts to the same path as openMonthlyService but also sends branchId and monthlyParkCardId,
     * and may add monthlyCardExtId and referrerNo. Optional values left at null are omitted.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/payment")
    fun openNewMonthlyService(@Query("branchId") branchId: Long,
                              @Query("monthlyCardExtId") monthlyCardExtId: Long? = null,
                              @Query("monthlyParkCardId") monthlyParkCardId: Long,
                              @Query("numberPlate") numberPlate: String,
                              @Query("paymentMark") paymentMark: String,
                              @Query("referrerNo") referrerNo: String? = null,
                              @Query("startDate") startDate: Long? = null,
                              @Query("cardId") cardId: Long? = null
    ): Single<ApiResponse<ApiPayResultBO>>


    //***********************************↓↓↓ 新月卡 ↓↓↓***************************************
    @Headers("Content-Type:application/json")
    @POST("api/appMonthlyPark/findParkByAreaId")
    fun findParkByAreaId(@Query("areaId") areaId: String,
                         @Query("branchId") branchId: Long
    ): Single<ApiResponse<List<ApiNewMonthlyBO>>>

    /**
     * Unlike findParkByAreaId, this also requires a number plate, and areaId is a String here
     * while the other ids in this interface are Long.
     */
    @Headers("Content-Type:application/json")
    @POST("api/appMonthlyPark/findCanBuyCardByAreaId")
    fun findCanBuyCardByAreaId(@Query("areaId") areaId: String,
                               @Query("branchId") branchId: Long,
                               @Query("numberPlate") numberPlate: String
    ): Single<ApiResponse<List<ApiNewMonthlyBO>>>

    /**
     * Looks up new-style cards by plate alone and returns the same ApiNewMonthlyBO list type as
     * the two area queries.
     */
    @Headers("Content-Type:application/json")
    @POST("api/appMonthlyPark/findRelatedCardByCarNum")
    fun findRelatedCardByCarNum(@Query("numberPlate") numberPlate: String): Single<ApiResponse<List<ApiNewMonthlyBO>>>

    /**
     * Lives under api/monthly rather than api/appMonthlyPark, and takes the plate and
     * monthlyParkCardId also used by openNewMonthlyService.
     */
    @Headers("Content-Type:application/json")
    @POST("api/monthly/paymentCheck")
    fun paymentCheck(@Query("numberPlate") numberPlate: String,
                     @Query("monthlyParkCardId") monthlyParkCardId: Long
    ): Single<ApiResponse<String>>

}
