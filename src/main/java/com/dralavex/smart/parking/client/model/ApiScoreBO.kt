/*
 * Serializable points entry of creation time, title and integral amount.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiScoreBO : Serializable {
    var createTime: Date = Date()
    var title: String? = null
    var integral: Long? = null
}
