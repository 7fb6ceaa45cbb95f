/*
 * Serializable task entry with completion flag, type, name and points.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiPointsTaskBO : Serializable {
    var isComplete: Boolean = false
    var taskType: String? = null
    var taskName: String? = null
    var points: Int? = null
}
