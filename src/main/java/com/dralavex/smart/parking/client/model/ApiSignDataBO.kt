/*
 * Serializable pair of isToday and isSign flags, both false, with nullable points.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiSignDataBO : Serializable {
    var isToday: Boolean = false
    var isSign: Boolean = false
    var points: Int? = null
}
