/*
 * Open, serializable order record of code, park, plate, lot, status, come and leave times, several
 * BigDecimal prices starting at zero, credit discount, images and ApiPayLogBO entries.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

open class ApiParkingRecordBO : Serializable {
    var id: Long = 0L
    var orderCode: String = ""
    var carParkName: String? = null
    var numberPlate: String? = null
    var lotCode: String? = null
    var orderStatus: Int = 0
    var comeTime: Date = Date()
    var leaveTime: Date = Date()
    var totalPrice: BigDecimal = BigDecimal.ZERO
    var shouldPayPrice: BigDecimal = BigDecimal.ZERO
    var totalPayPrice: BigDecimal = BigDecimal.ZERO
    var overPrice: BigDecimal = BigDecimal.ZERO
    /**
     * couponPrice, systemReducePrice, both images and listPayLog are val, so Kotlin code cannot
     * set them; they start null.
     */
    val couponPrice: BigDecimal? = null
    val systemReducePrice: BigDecimal? = null
    var creditDiscount: BigDecimal = BigDecimal.ZERO
    var creditDiscountPrice: BigDecimal = BigDecimal.ZERO
    var creditIs: Boolean? = null
    val inImage: String? = null
    val outImage: String? = null
    val listPayLog: List<ApiPayLogBO>? = null
}
