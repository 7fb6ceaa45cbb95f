/*
 * Serializable holder of one image URL; AppApi's launch advert call returns it.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ImgBo : Serializable {
    var imageUrl: String? = null
}
