/*
 * Serializable points summary; rank starts at 1, both integral totals at 0.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiPointsDetailBO : Serializable {
    var historyIntegral: Long = 0L
    var nextRankIntegral: Long = 0L
    var rank: Int = 1
}
