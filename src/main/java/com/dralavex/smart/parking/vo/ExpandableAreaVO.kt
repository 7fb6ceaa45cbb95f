/*
 * Two-level list item: a city row holds its areas as children, and each row keeps its own
 * expansion flag.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiAreaBO

/**
 * 支持二级展开的VO
 */
class ExpandableAreaVO(
    /**
     * 名称
     * 一级：城市
     * 二级：片区
     */
    val areaName: String,
    /**
     * 片区ID
     * 一级：null
     * 二级：分支ID
     */
    val branchId: Long? = null,
    /**
     * 仅用于一级
     */
    var children: List<ApiAreaBO>? = null
) {
    var isExpand: Boolean = false

    /**
     * Reverses the expansion state, so two calls restore it.
     */
    fun trigger() {
        this.isExpand = !isExpand
    }
}
