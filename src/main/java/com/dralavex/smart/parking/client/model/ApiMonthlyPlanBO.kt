/*
 * Open, serializable holder of a list of ApiMonthlyCardExtBO, empty by default.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

open class ApiMonthlyPlanBO : Serializable {
    var monthlyCardExtBOList: List<ApiMonthlyCardExtBO> = emptyList()
}
