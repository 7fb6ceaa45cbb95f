// Stand-in for AMap's LatLonPoint: a latitude/longitude pair of the search services.
package com.amap.api.services.core

class LatLonPoint(var latitude: Double, var longitude: Double)
