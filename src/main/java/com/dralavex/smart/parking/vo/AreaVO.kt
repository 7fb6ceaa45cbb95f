/*
 * Immutable area entry holding the branch ID, or -1 when it is unset, plus the area and city
 * names.
 */
package com.dralavex.smart.parking.vo

data class AreaVO(
    /**
     * 片区ID
     */
    val branchId: Long = -1L,
    /**
     * 片区名称
     */
    val areaName: String? = "",
    /**
     * 所属城市
     */
    val cityName: String? = ""
)
