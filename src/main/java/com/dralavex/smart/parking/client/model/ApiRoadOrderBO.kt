/*
 * Serializable order record of code, park, plate, lot, price, coupon and credit discounts, charge
 * rule, two images and two times.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiRoadOrderBO : Serializable {
    var orderCode: String = ""
    var carParkName: String? = null
    var numberPlate: String? = null
    var lotCode: String? = null
    var price: BigDecimal = BigDecimal.ZERO
    /**
     * Only this price may be null; price and the discount amounts start at zero.
     */
    var beforDiscountPrice: BigDecimal? = null
    var couponPrice: BigDecimal = BigDecimal.ZERO
    var creditDiscount: BigDecimal = BigDecimal.ZERO
    var creditDiscountPrice: BigDecimal = BigDecimal.ZERO
    var creditIs: Boolean? = null
    var useCoupon: Boolean? = null
    var chargeRule: String = ""
    var inImage: String = ""
    var outImage: String = ""
    var comeTime: Date = Date()
    var currentTime: Date = Date()
}
