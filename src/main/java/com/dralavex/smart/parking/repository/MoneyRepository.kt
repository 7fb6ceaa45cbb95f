/*
 * Exposes the balance, the preset pay amounts and recharging as Rx Singles; each unwraps its
 * response with ApiMapper's single-value mapper rather than the page mapper used for paged lists.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.MoneyApi
import com.dralavex.smart.parking.client.model.ApiPayAmountBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

import java.math.BigDecimal

class MoneyRepository : BaseRepository() {
    private val moneyApi = ApiFactory.createApiWithToken(MoneyApi::class.java)

    fun getBalance(): Single<BigDecimal> =
        moneyApi.getBalance().map(ApiMapper.createSingle())

    fun getPayAmountList(branchId: Long): Single<List<ApiPayAmountBO>> =
        moneyApi.getPayAmountList(branchId).map(ApiMapper.createSingle())

    /**
     * Every argument except paymentMark may be null, and all are passed through unchanged in the
     * same order; only the resulting pay result is unwrapped.
     */
    fun recharge(
        bizId: String?,
        bizType: Int?,
        cardId: String?,
        branchId: Long?,
        payAmount: BigDecimal?,
        paymentMark: String
    ): Single<ApiPayResultBO> =
        moneyApi.recharge(bizId, bizType, cardId, branchId, payAmount, paymentMark)
            .map(ApiMapper.createSingle())

}
