/*
 * Serializable result of a nullable sn and a nullable paymentMark.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiPayResultBO : Serializable {
    var sn: String? = null
    var paymentMark: String? = null
}
