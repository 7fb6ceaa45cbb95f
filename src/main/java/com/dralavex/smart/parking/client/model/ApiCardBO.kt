/*
 * Serializable record of a plate, car park, lot, car type and status, two times, five BigDecimal
 * amounts starting at zero, and an optional nested ApiBookCardBO.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiCardBO : Serializable {
    var numberPlate: String = ""
    var orderCode: String? = null
    var carParkName: String = ""
    var lotCode: String? = null
    var carType: Int? = null
    var carStatus: Int = 0
    /**
     * Both times start as the moment of construction.
     */
    var time: Date = Date()
    var currentTime: Date = Date()
    var totalPrice: BigDecimal = BigDecimal.ZERO
    var price: BigDecimal = BigDecimal.ZERO
    var couponPrice: BigDecimal = BigDecimal.ZERO
    var canUseCouponPrice: BigDecimal = BigDecimal.ZERO
    var alreadyPayPrice: BigDecimal = BigDecimal.ZERO
    var preordainCard: ApiBookCardBO? = null
}
