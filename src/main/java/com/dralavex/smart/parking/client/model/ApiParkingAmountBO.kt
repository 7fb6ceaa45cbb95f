/*
 * Serializable amount, coupon amount and user coupon id, all nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class ApiParkingAmountBO : Serializable {
    var amount: BigDecimal? = null
    var couponAmount: BigDecimal? = null
    var userCouponId: Long? = null
}
