/*
 * Serializable holder of one url string that is never null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiImageBO : Serializable {
    var url: String = ""
}
