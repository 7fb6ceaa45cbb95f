/*
 * Serializable package entry of id, standard amount, time unit and time count, all nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class ApiMonthlyCardExtBO : Serializable {
    var id: Long? = null
    var packageStandard: BigDecimal? = null
    var packageTimeUnit: String? = null
    var packageTime: Int? = null
}
