/*
 * Serializable record of an order id, car park, lot code, price and two dates; ApiCardBO nests it
 * as preordainCard.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiBookCardBO : Serializable {
    var orderId: Long? = null
    var carParkName: String? = null
    var lotCode: String? = null
    var price: BigDecimal? = null
    var time: Date? = null
    var currentTime: Date? = null
}
