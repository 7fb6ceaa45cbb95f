/*
 * Wraps the parking REST clients as RxJava Single calls for park and lot lookup, fee calculation,
 * payment, renewal, coupons, device info and lock or voice reporting. Each method forwards its
 * arguments to one client call and maps the response, almost all through createSingle();
 * checkLotAvailable instead checks the success flag itself. Three clients are held: a tokened
 * ParkLotApi, a tokened ParkApi and an untokened ParkLotApi, so park listing and detail go out
 * without a token while lot and payment calls carry one. No state is kept between calls, so they
 * need no set order.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.ParkApi
import com.dralavex.smart.parking.client.api.ParkLotApi
import com.dralavex.smart.parking.client.model.ApiCompanySettingBO
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.client.model.ApiLotBO
import com.dralavex.smart.parking.client.model.ApiLotDeviceInfoBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiParkingLockStatusSaveVO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiVoiceVO
import com.dralavex.smart.parking.common.ApiException
import com.dralavex.smart.parking.common.ApiMapper.createSingle
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

import java.math.BigDecimal

/**
 * Each client defaults to one built by ApiFactory, with or without a token; passing others in, for
 * example fakes, replaces them without changing any method.
 */
class ParkRepository(
        private val parkLotApi: ParkLotApi = ApiFactory.createApiWithToken(ParkLotApi::class.java),
        private val parkApi: ParkApi = ApiFactory.createApiWithToken(ParkApi::class.java),
        private val parkLotNoTokenApi: ParkLotApi = ApiFactory.createApiWithoutToken(ParkLotApi::class.java)
) : BaseRepository() {

    /**
     * Uses the untokened client, as getParkList does; null latitude and longitude are passed on
     * unchanged.
     */
    fun getParkDetail(
            parkId: Long,
            latitude: Double?,
            longitude: Double?): Single<ApiParkBO> =
            parkLotNoTokenApi.getParkDetail(parkId, latitude, longitude).map(createSingle())

    /**
     * 获取停车场列表
     */
    fun getParkList(
            latitude: Double?,
            longitude: Double?,
            branchId: Long? = null,
            searchKey: String? = null): Single<List<ApiParkBO>> =
            parkLotNoTokenApi.getParkList(latitude, longitude, branchId, searchKey).map(createSingle())

    /**
     * 获取车牌列表
     */
    fun getPlateList(): Single<List<ApiPlateBO>> =
            parkApi.getPlateList().map(createSingle())

    /**
     * 获取公司设置
     */
    fun getCompanySetting(branchId: Long): Single<ApiCompanySettingBO> =
            parkApi.getCompanySetting(branchId).map(createSingle())

    /**
     * 计算费用
     */
    fun calculateCost(
            branchId: Long,
            lotCode: String,
            totalMinute: Int,
            plate: String
    ): Single<ApiParkingAmountBO> =
            parkApi.calculateCost(branchId, lotCode, totalMinute, plate).map(createSingle())

    /**
     * 获取车辆类型
     */
    fun getPlateType(branchId: Long, lotCode: String, plate: String): Single<Int> =
            parkApi.getPlateType(branchId, lotCode, plate).map(createSingle())


    /**
     * 支付停车费
     */
    fun park(branchId: Long,
             lotCode: String,
             numberPlate: String,
             payType: Int,
             minute: Int?): Single<ApiPaymentBO> =
            parkApi.park(branchId, lotCode, numberPlate, payType, minute).map(createSingle())

    /**
     * 查询车位可用性
     */
    fun checkLotAvailable(
            branchId: Long,
            lotCode: String
    ): Single<Any> =
            parkApi.checkLotAvailable(branchId, lotCode).map {
                // A response whose isSuccess is false becomes an ApiException carrying its
                // errorDescription, which fails the Single; no response body is read.
                if (!it.isSuccess) throw ApiException(it.errorDescription)
                // On success only a fresh Any is emitted, so callers learn availability from
                // success versus error, not from a value.
                Any()
            }

    /**
     * Unlike getParkDetail and getParkList, lot lists come from the tokened ParkLotApi.
     */
    fun getLotList(parkId: Long): Single<List<ApiLotBO>> =
            parkLotApi.getLotList(parkId).map(createSingle())


    /**
     * 获取分时设置
     */
    fun getTimeScale(branchId: Long): Single<ApiCompanySettingBO> =
            parkApi.getTimeScale(branchId).map(createSingle())

    /**
     * 续费
     */
    fun renewPayment(
            branchId: Long,
            lotCode: String?,
            plate: String?,
            minute: Int?
    ): Single<ApiPaymentBO> =
            parkApi.renewPayment(branchId, lotCode, plate, minute).map(createSingle())

    /**
     * 获取优惠券金额
     */
    fun getCouponAmount(orderCode: String): Single<ApiParkingAmountBO> =
            parkApi.getCouponAmount(orderCode).map(createSingle())

    /**
     * 获取优惠券金额
     */
    fun getCouponAmount(orderCode: String, couponId: Long):
            Single<BigDecimal> =
            parkApi.getCouponAmount(orderCode, couponId).map(createSingle())

    /**
     * Settles an order; cardId, outTradeNo and couponId are nullable and forwarded unchanged in
     * the same order.
     */
    fun payOrder(orderCode: String,
                 paymentMark: String,
                 cardId: String?,
    outTradeNo: String?,couponId:Long?): Single<ApiPayResultBO> =
            parkApi.payOrder(orderCode, paymentMark, cardId, outTradeNo,couponId).map(createSingle())

    /**
     * Lists coupons for an order, filtered by type as the API interprets it.
     */
    fun getOrderCouponList(orderCode: String, type: Int): Single<List<ApiCouponBO>> =
            parkApi.getOrderCouponList(orderCode, type).map(createSingle())

    /**
     * Fetches a String token through the tokened ParkApi; refreshDdtcToken below is the separate
     * call for obtaining a new one.
     */
    fun getDdtcToken(): Single<String> =
            parkApi.getDdtcToken().map(createSingle())

    fun refreshDdtcToken(): Single<String> =
            parkApi.refreshDdtcToken().map(createSingle())

    /**
     * plateNum may be null and is forwarded unchanged.
     */
    fun getLotDeviceInfo(branchId: Long, lotCode: String, plateNum: String?):Single<ApiLotDeviceInfoBO> =
            parkApi.getLotDeviceInfo(branchId, lotCode, plateNum).map(createSingle())

    /**
     * Both reporting calls send a request object and return the String the server gives back.
     */
    fun pushLockStatus(vo: ApiParkingLockStatusSaveVO): Single<String> =
            parkApi.pushLockStatus(vo).map(createSingle())

    fun createVoiceRecord(vo: ApiVoiceVO): Single<String> =
            parkApi.createVoiceRecord(vo).map(createSingle())

}
