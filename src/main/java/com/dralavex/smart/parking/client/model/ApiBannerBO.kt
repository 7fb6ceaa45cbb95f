/*
 * Serializable record of a title, image URL and link URL, each nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiBannerBO : Serializable {
    var title: String? = null
    var imageUrl: String? = null
    var linkUrl: String? = null
}
