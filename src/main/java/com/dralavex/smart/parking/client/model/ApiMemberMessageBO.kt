/*
 * Serializable message of title and content with a send time starting at construction.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiMemberMessageBO : Serializable {
    var sendTime: Date = Date()
    var title: String? = null
    var content: String? = null
}
