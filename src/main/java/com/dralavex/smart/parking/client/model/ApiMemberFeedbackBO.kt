/*
 * Serializable feedback record of time, content, reply and a mutable picture list that starts
 * empty.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiMemberFeedbackBO : Serializable {
    var createTime: Date = Date()
    var content: String? = null
    var reply: String? = null
    var pictureList: MutableList<String> = mutableListOf()
}
