/*
 * Serializable feedback form of content, pictures, type, source type and order code.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiMemberFeedbackSaveVO : Serializable {
    var content: String? = null
    var pictureList: List<String>? = null
    var type: Int? = null
    var sourceType: Int? = null
    var orderCode: String? = null

    /**
     * Sets content and returns this same object, so calls chain.
     */
    fun content(content: String?) = apply { this.content = content }
}
