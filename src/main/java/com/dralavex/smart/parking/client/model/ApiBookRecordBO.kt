/*
 * Serializable order record with place, plate, price, status and four times; of the times only
 * cancelTime and unlockTime start null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiBookRecordBO : Serializable {
    var id: Long? = null
    var orderCode: String? = null
    var carParkName: String? = null
    var lotCode: String? = null
    var numberPlate: String? = null
    var price: BigDecimal = BigDecimal.ZERO
    var status: Int = 0
    /**
     * Both default to the moment the object is built.
     */
    var createTime: Date = Date()
    var finishTime: Date = Date()
    var cancelTime: Date? = null
    var unlockTime: Date? = null
}
