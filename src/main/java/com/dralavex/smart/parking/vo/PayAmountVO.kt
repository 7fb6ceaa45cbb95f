/*
 * Adds a selection flag, false by default, to the pay amount model.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiPayAmountBO

class PayAmountVO: ApiPayAmountBO() {
    var isSelected: Boolean = false
}
