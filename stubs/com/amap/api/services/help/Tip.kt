// Stand-in for AMap's Tip: one place suggestion of Inputtips.
package com.amap.api.services.help

import com.amap.api.services.core.LatLonPoint

class Tip(
    var poiID: String?,
    var name: String?,
    var district: String?,
    var address: String?,
    var point: LatLonPoint?,
    var adcode: String?
)
