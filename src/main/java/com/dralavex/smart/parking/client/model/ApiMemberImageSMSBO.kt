/*
 * Serializable message record with an isIsImageText flag, title, imageTextId, content, cover and a
 * non-null sendTime.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiMemberImageSMSBO : Serializable {
    var isIsImageText: Boolean = false
    var title: String? = null
    var imageTextId: Long? = null
    var content: String? = null
    var cover: String? = null
    var sendTime: Date = Date()
}
