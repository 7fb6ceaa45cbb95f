/*
 * Serializable entry of a type, an amount, a title and a creation time, all nullable.
 */
package com.dralavex.smart.parking.bean

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ElectronicRecordBO : Serializable {
    var type: Int? = null
    var amount: BigDecimal? = null
    var title: String? = null
    var createTime: Date? = null
}
