/*
 * Open, serializable pair of a nullable amount and a nullable description.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

open class ApiPayAmountBO : Serializable {
    var amount: BigDecimal? = null
    var desc: String? = null
}
