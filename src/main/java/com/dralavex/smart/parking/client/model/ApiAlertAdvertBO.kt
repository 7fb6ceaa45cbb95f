/*
 * Serializable record of a nullable id and a nullable image URL.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiAlertAdvertBO : Serializable {
    var id: Long? = null
    var imageUrl: String? = null
}
