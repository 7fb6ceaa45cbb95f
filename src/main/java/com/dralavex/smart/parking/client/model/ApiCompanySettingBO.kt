/*
 * Serializable holder of a single nullable minuteScale setting.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiCompanySettingBO : Serializable {
    var minuteScale: Int? = null
}
