/*
 * Open, serializable order row with type, code, plate, park, lot, monthly-card fields, price and
 * time; lotCode alone is val. ListResponseOfApiInvoiceOrderBean lists it.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

open class ApiInvoiceOrderBO : Serializable {
    var id: Long? = null
    var type: Int? = null
    var orderCode: String? = null
    var numberPlate: String? = null
    var carParkName: String? = null
    val lotCode: String? = null
    var monthlyCardName: String? = null
    var effectiveDay: Int? = null
    var cardType: Int? = null
    var price: BigDecimal = BigDecimal.ZERO
    var time: Date = Date()
}
