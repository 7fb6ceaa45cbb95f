/*
 * Serializable package choice: id and count start at 0, the standard is nullable and the time unit
 * starts empty.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class MonthlyParkPackageVO : Serializable {
    var id: Long = 0L
    var packageStandard: BigDecimal? = null
    var packageTimeUnit: String = ""
    var packageTime: Int = 0
}
