/*
 * Serializable record of an id starting at 0, a bank name, a type and cardNo.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiBankCardBO : Serializable {
    var id: Long = 0L
    var bankName: String? = null
    var type: String? = null
    var cardNo: String? = null
}
