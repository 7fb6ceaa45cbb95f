/*
 * Serializable message of client time, client UUID, content and platform type.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiVoiceVO : Serializable {
    var clientTime: Long? = null
    var clientUuid: String? = null
    var content: String? = null
    var platformType: String? = null
}
