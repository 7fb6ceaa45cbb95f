/*
 * Serializable coupon record with ids, creation and end times, exchange integral and times, name,
 * amount and minimum amount; createTime never starts null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiCouponBO : Serializable {
    var id: Long = 0L
    var userCouponId: Long? = null
    var createTime: Date = Date()
    var exchangeIntegral: Long? = null
    var exchangeTimes: Int? = null
    var couponName: String? = null
    var amount: BigDecimal? = null
    var minAmount: BigDecimal? = null
    var endTime: Date? = null
}
