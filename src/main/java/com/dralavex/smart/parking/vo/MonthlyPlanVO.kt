/*
 * Adds a selection flag, false by default, to the monthly plan model.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO

class MonthlyPlanVO: ApiMonthlyPlanBO() {
    var isSelected: Boolean = false
}
