/*
 * Wraps the monthly-pass endpoints: park and plan lookups, area-based searches, start-day options,
 * opening a service and a payment check. Each method forwards its arguments to the API in order
 * and maps the response through ApiMapper, using the page mapper only for the parking list and the
 * single-value mapper everywhere else. Two opening paths exist, one keyed by planId and one by
 * card ids, and both yield a pay result.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.MonthlyApi
import com.dralavex.smart.parking.client.model.ApiMonthlyParkingBO
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

import java.util.Date

class MonthlyRepository : BaseRepository() {
    private val monthlyApi = ApiFactory.createApiWithToken(MonthlyApi::class.java)

    fun getMonthlyParkList(
        branchId: Long,
        latitude: Double,
        longitude: Double,
        searchKey: String?
    ): Single<List<ApiParkBO>> =
        monthlyApi.getMonthlyParkList(
            branchId,
            latitude,
            longitude,
            searchKey
        )
            .map(ApiMapper.createSingle())

    /**
     * Delegates to the API's monthly card list call, and the plan list is that response unwrapped.
     */
    fun getMonthlyPlanList(parkId: Long, plate: String): Single<List<ApiMonthlyPlanBO>> =
        monthlyApi.getMonthlyCardList(parkId, plate)
            .map(ApiMapper.createSingle())

    /**
     * The second API argument is always null here, and the result is read as a page and flattened
     * to its list.
     */
    fun getMonthlyParkingList(plate: String): Single<List<ApiMonthlyParkingBO>> =
        monthlyApi.getMonthlyParkingList(plate, null)
            .map(ApiMapper.createPageSingle())

    /**
     * startDate defaults to null, but cardId has no default and must always be passed, even as
     * null; because cardId follows a defaulted parameter, a caller that skips startDate has to
     * name cardId.
     */
    fun openMonthlyService(
        planId: Long, plate: String, mark: String, startDate: Long? = null, cardId: Long?
    ): Single<ApiPayResultBO> =
        monthlyApi.openMonthlyService(planId, plate, mark, startDate, cardId)
            .map(ApiMapper.createSingle())

    // 月卡开通
    fun getStartDay(
        planId: Long, plate: String
    ): Single<List<Date>> =
        monthlyApi.getStartDayList(planId, plate)
            .map(ApiMapper.createSingle())

    /**
     * 根据车牌号查询绑定车辆卡
     */
    fun findRelatedCardByCarNum(plate: String): Single<List<ApiNewMonthlyBO>> {
        return monthlyApi.findRelatedCardByCarNum(plate)
            .map(ApiMapper.createSingle())
    }

    /**
     * 根据区域Id查询车场
     */
    fun findParkByAreaId(areaId: String, branchId: Long): Single<List<ApiNewMonthlyBO>> {
        return monthlyApi.findParkByAreaId(areaId, branchId)
            .map(ApiMapper.createSingle())
    }

    /**
     * 根据区域Id查询对应车场的可购买月卡信息
     */
    fun findCanBuyCardByAreaId(
        areaId: String,
        branchId: Long,
        numberPlate: String
    ): Single<List<ApiNewMonthlyBO>> {
        return monthlyApi.findCanBuyCardByAreaId(
            areaId,
            branchId,
            numberPlate
        )
            .map(ApiMapper.createSingle())
    }

    /**
     * 可购买月卡套餐
     */
    fun findListMonthlyDetail(monthlyCardId: Long): Single<List<ApiMonthlyPlanBO>> {
        return monthlyApi.findListMonthlyDetail(monthlyCardId)
            .map(ApiMapper.createSingle())
    }

    /**
     * 开通月卡服务
     */
    fun openNewMonthlyService(
        branchId: Long,
        monthlyCardExtId: Long,
        monthlyParkCardId: Long,
        numberPlate: String,
        paymentMark: String,
        referrerNo: String,
        startDate: Long? = null,
        cardId: Long?
    ): Single<ApiPayResultBO> {
        // The same default rule as openMonthlyService applies, so omitting startDate means cardId
        // must be named. All eight values go to the API in declaration order.
        return monthlyApi.openNewMonthlyService(
            branchId,
            monthlyCardExtId,
            monthlyParkCardId,
            numberPlate,
            paymentMark,
            referrerNo,
            startDate,
            cardId
        ).map(ApiMapper.createSingle())
    }

    /**
     * 获取车牌号的潜在订单号
     */
    fun paymentCheck(numberPlate: String, monthlyParkCardId: Long): Single<String> {
        // The unwrapped value is a single String rather than a list.
        return monthlyApi.paymentCheck(numberPlate, monthlyParkCardId)
            .map(ApiMapper.createSingle())
    }
}
