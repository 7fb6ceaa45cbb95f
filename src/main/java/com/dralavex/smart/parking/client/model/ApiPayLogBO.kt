/*
 * Serializable pay entry of a mark string and a price that is zero by default.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class ApiPayLogBO : Serializable {
    var paymentMarkStr: String? = null
    var payPrice: BigDecimal = BigDecimal.ZERO
}
