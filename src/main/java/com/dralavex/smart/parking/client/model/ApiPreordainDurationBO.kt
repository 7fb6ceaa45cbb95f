/*
 * Serializable duration option of nullable id, description and price.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class ApiPreordainDurationBO : Serializable {
    var id: Long? = null
    var desc: String? = null
    var price: BigDecimal? = null
}
