/*
 * Serializable flag isIsExistModile with loginName and token, the two strings non-null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ThirdPartyBoundModileBO : Serializable {
    var isIsExistModile: Boolean = false
    var loginName: String = ""
    var token: String = ""
}
