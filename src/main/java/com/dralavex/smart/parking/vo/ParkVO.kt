/*
 * Extends the park model with optional icon resource IDs for the checked and unchecked states.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiParkBO

class ParkVO: ApiParkBO() {
    /**
     * 选中的图标
     */
    var checkedIcon: Int? = null
    /**
     * 未选中的图标
     */
    var uncheckedIcon: Int? = null
}
