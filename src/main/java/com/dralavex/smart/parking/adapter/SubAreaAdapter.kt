package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.vo.ExpandableAreaVO

/**
 * The areas of one city, one name per cell.
 */
class SubAreaAdapter : BaseQuickAdapter<ApiAreaBO, BaseViewHolder>(R.layout.item_sub_area) {
    /** The city whose areas are shown. */
    var expandableAreaVO: ExpandableAreaVO? = null

    override fun convert(helper: BaseViewHolder, item: ApiAreaBO) {
        helper.setText(R.id.tv_sub_area_name, item.areaName)
    }
}
