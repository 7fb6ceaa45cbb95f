/*
 * Serializable record of a nullable lot code and parking status.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiLotBO : Serializable {
    var lotCode: String? = null
    var parkingStatus: Int? = null
}
