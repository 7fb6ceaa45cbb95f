/*
 * Callbacks a park map sends out: a location fix, a marker click, a map tap.
 */
package com.dralavex.smart.parking.mapUtils

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

interface OnParkMapListener {
    fun onLocationChanged(latLng: LatLng)
    fun onMarkerClick(marker: Marker)
    fun onMapClick()
}
