/*
 * Serializable plate record with default and label flags, an auth status and remark, and two image
 * paths.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiCarManageBO : Serializable {
    var id: Long = 0L
    var numberPlate: String = ""
    var isDefaultIs: Boolean = false
    var isLabelIs: Boolean = false
    var authStatus: Int? = null
    var authRemark: String? = null
    var driveImage: String? = null
    var driveBackImage: String? = null
}
