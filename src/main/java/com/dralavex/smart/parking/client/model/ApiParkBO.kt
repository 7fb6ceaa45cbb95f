/*
 * Open, serializable car park record with name, address, coordinates defaulting to 0.0, and total,
 * preordain and empty lot counts.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

open class ApiParkBO : Serializable {
    var id: Long? = null
    var carParkName: String = ""
    var address: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var totalLot: Int? = null
    var preordainLot: Int? = null
    var emptyLot: Int? = null
    var lotStatus: Int? = null
}
