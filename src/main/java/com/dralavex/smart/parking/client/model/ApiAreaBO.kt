/*
 * Serializable tree node whose children are areas of the same type; branchId starts at -1, the
 * name empty.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiAreaBO : Serializable {
    var branchId: Long = -1L
    var areaName: String = ""
    val children: List<ApiAreaBO> = emptyList()
    var isCurrentCityIs: Boolean = false
    var isHaveIsBranch: Boolean = false
}
