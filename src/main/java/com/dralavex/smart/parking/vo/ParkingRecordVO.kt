/*
 * Adds a checked flag, false by default, to the parking record model.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiParkingRecordBO

class ParkingRecordVO: ApiParkingRecordBO() {
    var checked: Boolean = false
}
