/*
 * Serializable holder for a place's name, address and coordinates, all of them nullable.
 */
package com.dralavex.smart.parking

import java.io.Serializable

class SearchAddressTipBO : Serializable {
    var name: String? = null
    var address: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
}
