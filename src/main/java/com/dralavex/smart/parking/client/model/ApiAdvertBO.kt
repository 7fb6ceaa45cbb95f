/*
 * Serializable record of an image URL, title and link URL, each nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiAdvertBO : Serializable {
    var imageUrl: String? = null
    var title: String? = null
    var linkUrl: String? = null
}
