/*
 * Plain Serializable holder of an arrival-time choice: an id, a description and a price that
 * starts at zero rather than null.
 */
package com.dralavex.smart.parking.vo

import java.io.Serializable
import java.math.BigDecimal

class ArrivalTimeVO : Serializable {
    var id: Long? = null
    var desc: String? = null
    var price: BigDecimal = BigDecimal.ZERO
}
