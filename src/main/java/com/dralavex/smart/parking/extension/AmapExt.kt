package com.dralavex.smart.parking.extension

import com.amap.api.services.help.Tip
import com.dralavex.smart.parking.SearchAddressTipBO

/** The suggestion's name, address and position (null when the tip has no point). */
fun Tip.toSearchAddressTip(): SearchAddressTipBO = SearchAddressTipBO().also {
    it.name = name
    it.address = address
    it.latitude = point?.latitude
    it.longitude = point?.longitude
}
