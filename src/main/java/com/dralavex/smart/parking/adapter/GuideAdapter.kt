package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserGuideBO

/**
 * Binds each user guide entry to guide_item, showing only its title. The list defaults to empty
 * when none is given.
 */
class GuideAdapter(guides: List<ApiUserGuideBO>? = ArrayList()) : BaseQuickAdapter<ApiUserGuideBO, BaseViewHolder>(R.layout.guide_item, guides) {

    override fun convert(helper: BaseViewHolder, item: ApiUserGuideBO) {
        helper.setText(R.id.name, item.title)
    }
}
