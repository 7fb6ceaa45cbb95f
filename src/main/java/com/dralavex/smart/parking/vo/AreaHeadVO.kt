/*
 * Immutable area header with a branch ID that defaults to -1 and nullable names.
 */
package com.dralavex.smart.parking.vo

data class AreaHeadVO (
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
