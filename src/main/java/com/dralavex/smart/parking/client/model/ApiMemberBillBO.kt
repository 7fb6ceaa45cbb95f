/*
 * Serializable bill line of a creation time, title and amount; only createTime is non-null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiMemberBillBO : Serializable {
    var createTime: Date = Date()
    var title: String? = null
    var amount: BigDecimal? = null
}
