/*
 * Serializable holder of result type, biz type and bizIds string, all nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiPaymentBO : Serializable {
    var resultType: Int? = null
    var bizType: Int? = null
    var bizIds: String? = null
}
