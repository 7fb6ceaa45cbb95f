/*
 * Serializable holder of one nullable field, servicePhone, which starts null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiAboutUsBO : Serializable {
    var servicePhone: String? = null
}
