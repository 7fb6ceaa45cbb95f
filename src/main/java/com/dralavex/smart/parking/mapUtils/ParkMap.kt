/*
 * Wraps an AMap MapView for park selection. It adds one marker per park, with the park stored as
 * the marker's object. Clicking a marker gives it the checked icon and returns the previous one to
 * unchecked; a map tap unchecks it. It finds the device location once at construction and again on
 * each locate call. Clicks and fixes go to the listener from setOnParkMapListener. Locating starts
 * in init, so a listener set later can miss the first fix. The host must forward its lifecycle
 * calls to the map view.
 */
package com.dralavex.smart.parking.mapUtils

import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.dralavex.smart.parking.app.App
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.vo.ParkVO

/** The park map: one marker per park, the checked icon on the clicked one; locates once on creation and on [locate]. */
class ParkMap(private val mapView: MapView) {
    private val map = mapView.map
    private var listener: OnParkMapListener? = null
    private var locationClient: AMapLocationClient? = null
    private var checkedMarker: Marker? = null
    val markerList = mutableListOf<Marker>()

    /**
     * Unchecks the previous marker first, so at most one marker shows the checked icon. Clicking
     * the checked marker again leaves it checked.
     */
    val onMarkerClickListener: (Marker) -> Unit = { marker ->
        checkedMarker?.let { setIcon(it, false) }
        checkedMarker = marker
        setIcon(marker, true)
        listener?.onMarkerClick(marker)
    }

    init {
        // Returning true marks the click as handled, so the map skips its own default marker click
        // behavior.
        map.setOnMarkerClickListener { onMarkerClickListener(it); true }
        map.setOnMapClickListener {
            checkedMarker?.let { m -> setIcon(m, false) }
            checkedMarker = null
            listener?.onMapClick()
        }
        locate()
    }

    fun setOnParkMapListener(listener: OnParkMapListener) {
        this.listener = listener
    }

    fun locate() {
        // Any running client is destroyed before a new one is made, so repeated calls leave only
        // one request pending.
        locationClient?.onDestroy()
        locationClient = AMapLocationClient(mapView.context).apply {
            setLocationOption(AMapLocationClientOption().apply { isOnceLocationLatest = true })
            setLocationListener(AMapLocationListener { onLocated(it) })
            startLocation()
        }
    }

    private fun onLocated(location: AMapLocation) {
        // The client is released after every fix, failed or not, and a failed fix changes nothing
        // else. A good fix is stored app-wide and in BaseViewModel, then the camera jumps there
        // without animation.
        locationClient?.onDestroy()
        locationClient = null
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) return
        val latLng = LatLng(location.latitude, location.longitude)
        App.currentLatLng = latLng
        BaseViewModel.lastLatitude = latLng.latitude
        BaseViewModel.lastLongitude = latLng.longitude
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        listener?.onLocationChanged(latLng)
    }

    fun moveTo(latitude: Double, longitude: Double) {
        map.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
    }

    fun addMarkers(parks: List<ParkVO>) {
        // Markers are appended, not replaced; call clearAllMarkers first to avoid duplicates. A
        // park without an unchecked icon keeps the default marker look.
        parks.forEach { park ->
            val options = MarkerOptions().position(LatLng(park.latitude, park.longitude)).title(park.carParkName)
            park.uncheckedIcon?.let { options.icon(BitmapDescriptorFactory.fromResource(it)) }
            markerList += map.addMarker(options).apply { `object` = park }
        }
    }

    fun clearAllMarkers() {
        markerList.forEach { it.remove() }
        markerList.clear()
        // The checked marker was removed along with the rest, so it is forgotten too.
        checkedMarker = null
    }

    private fun setIcon(marker: Marker, checked: Boolean) {
        // Keeps the current icon when the marker's object is not a ParkVO or when the park lacks
        // the wanted icon.
        val park = marker.`object` as? ParkVO ?: return
        (if (checked) park.checkedIcon else park.uncheckedIcon)?.let { marker.setIcon(BitmapDescriptorFactory.fromResource(it)) }
    }

    fun onResume() = mapView.onResume()

    fun onPause() = mapView.onPause()

    fun onSaveInstanceState(outState: Bundle) = mapView.onSaveInstanceState(outState)

    fun onDestroy() {
        // Stops a pending location request before destroying the map view.
        locationClient?.onDestroy()
        mapView.onDestroy()
    }
}
