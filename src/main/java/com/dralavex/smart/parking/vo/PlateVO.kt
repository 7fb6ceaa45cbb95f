package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiPlateBO

class PlateVO: ApiPlateBO() {
    var selected: Boolean = false
}
