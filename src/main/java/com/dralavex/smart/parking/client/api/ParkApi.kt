/*
 * Declares the Retrofit endpoints for on-street parking orders, each returning an RxJava Single of
 * ApiResponse. The calls read branch settings and plates, price a stay by lot, plate and minutes,
 * list and value coupons for an order code, and create or renew a parking payment. An order is
 * then paid by order code. Further calls check a lot, read lot device info, get or refresh a token
 * string, and post lock-status and voice-record bodies as JSON.
 */
package com.dralavex.smart.parking.client.api

import com.dralavex.smart.parking.client.ApiResponse
import com.dralavex.smart.parking.client.model.ApiCompanySettingBO
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.client.model.ApiLotDeviceInfoBO
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiParkingLockStatusSaveVO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiVoiceVO

import io.reactivex.Single

import java.math.BigDecimal

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Where a nullable parameter is passed as null, Retrofit omits that query value from the request.
 */
interface ParkApi {
    /**
     * Same path and return type as getCompanySetting, so both methods issue an identical request.
     */
    @GET("api/parking/timeScale")
    fun getTimeScale(@Query("branchId") branchId: Long?): Single<ApiResponse<ApiCompanySettingBO>>
    /**
     * Reads plates from api/parking, separate from BookParkApi's preordain plate list.
     */
    @GET("api/parking/listNumberPlate")
    fun getPlateList(): Single<ApiResponse<List<ApiPlateBO>>>
    /**
     * type is always sent, alongside the order code, to filter the coupons returned.
     */
    @GET("api/parking/listCoupon")
    fun getOrderCouponList(@Query("orderCode") orderCode: String,
                           @Query("type") type: Int
    ): Single<ApiResponse<List<ApiCouponBO>>>
    /**
     * Overloaded by parameter count: with a coupon id it posts findCouponAmount and gets a
     * BigDecimal back.
     */
    @POST("api/parking/findCouponAmount")
    fun getCouponAmount(@Query("orderCode") orderCode: String,
                        @Query("userCouponId") couponId: Long
    ): Single<ApiResponse<BigDecimal>>
    /**
     * The one-argument overload posts a different path, findCoupon, and returns a full
     * ApiParkingAmountBO instead of a bare amount.
     */
    @POST("api/parking/findCoupon")
    fun getCouponAmount(@Query("orderCode") orderCode: String): Single<ApiResponse<ApiParkingAmountBO>>
    /**
     * minute may be null and is then omitted; lotCode and numberPlate are always sent.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/fingdAmount")
    fun calculateCost(@Query("branchId") branchId: Long?,
                      @Query("lotCode") lotCode: String,
                      @Query("minute") minute: Int?,
                      @Query("numberPlate") numberPlate: String
    ): Single<ApiResponse<ApiParkingAmountBO>>

    /**
     * Returns a bare Int for the plate in a given lot; its meaning is set by the server.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/fingdIsVip")
    fun getPlateType(@Query("branchId") branchId: Long?,
                     @Query("lotCode") lotCode: String,
                     @Query("numberPlate") numberPlate: String
    ): Single<ApiResponse<Int>>
    /**
     * payType, minute and userCouponId are nullable, and the coupon defaults to null so callers
     * may skip it.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/payment")
    fun park(@Query("branchId") branchId: Long?,
             @Query("lotCode") lotCode: String,
             @Query("numberPlate") numberPlate: String,
             @Query("payType") payType: Int?,
             @Query("minute") minute: Int?,
             @Query("userCouponId") userCouponId: Long? = null
    ): Single<ApiResponse<ApiPaymentBO>>
    /**
     * Shares the parkingOrderPay path with payParkOrder but sends payment details and returns
     * ApiPayResultBO, and declares no Content-Type header.
     */
    @POST("api/parking/parkingOrderPay")
    fun payOrder(@Query("orderCode") orderCode: String,
                 @Query("paymentMark") paymentMark: String,
                 @Query("cardId") cardId: String?,
                 @Query("outTradeNo") outTradeNo: String?,
                 @Query("userCouponId") couponId: Long?
    ): Single<ApiResponse<ApiPayResultBO>>
    /**
     * Every parameter is nullable, so a renewal request can go out with any subset of lot, plate
     * and minutes.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/renewPayment")
    fun renewPayment(@Query("branchId") branchId: Long?,
                     @Query("lotCode") lotCode: String?,
                     @Query("numberPlate") numberPlate: String?,
                     @Query("minute") minute: Int?
    ): Single<ApiResponse<ApiPaymentBO>>
    /**
     * Duplicates getTimeScale exactly: same path, parameter and result type.
     */
    @GET("api/parking/timeScale")
    fun getCompanySetting(@Query("branchId") branchId: Long?): Single<ApiResponse<ApiCompanySettingBO>>
    /**
     * The result type is Any, so a caller reads the outcome from the ApiResponse wrapper fields
     * rather than from its data.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/checkLot")
    fun checkLotAvailable(@Query("branchId") branchId: Long,
                          @Query("lotCode") lotCode: String
    ): Single<ApiResponse<Any>>

    /**
     * Both token calls take no parameters and return the token as a plain String.
     */
    @GET("api/parking/getDdtcToken")
    fun getDdtcToken(): Single<ApiResponse<String>>

    @GET("api/parking/refreshDdtcToken")
    fun refreshDdtcToken(): Single<ApiResponse<String>>

    /**
     * The plate goes under the query name plateNum here, not numberPlate as elsewhere, and may be
     * null.
     */
    @GET("api/parking/getLotDeviceInfo")
    fun getLotDeviceInfo(@Query("branchId") branchId: Long,
                         @Query("lotCode") lotCode: String,
                         @Query("plateNum") plateNum: String?
    ): Single<ApiResponse<ApiLotDeviceInfoBO>>

    /**
     * Same path as payOrder with only the order code, but typed to return ApiPaymentBO.
     */
    @Headers("Content-Type:application/json")
    @POST("api/parking/parkingOrderPay")
    fun payParkOrder(@Query("orderCode") orderCode: String
    ): Single<ApiResponse<ApiPaymentBO>>

    /**
     * Sends the lock status as a JSON request body instead of query values.
     */
    @Headers("Content-Type:application/json")
     @POST("api/parking/pushLockStatus")
     fun pushLockStatus(@Body vo: ApiParkingLockStatusSaveVO): Single<ApiResponse<String>>

    /**
     * Posts the voice record as a JSON body to a separate voiceStatistical path and returns a
     * String.
     */
    @Headers("Content-Type:application/json")
    @POST("api/voiceStatistical/createRecord")
    fun createVoiceRecord(@Body vo: ApiVoiceVO): Single<ApiResponse<String>>
}
