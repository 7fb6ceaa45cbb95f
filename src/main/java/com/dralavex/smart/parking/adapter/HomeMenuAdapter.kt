/*
 * Binds each home menu item to a row of the home_frag_menu_item layout by setting its icon
 * resource and its name text.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.vo.HomeMenuItemVO

class HomeMenuAdapter : BaseQuickAdapter<HomeMenuItemVO, BaseViewHolder>(R.layout.home_frag_menu_item){
    override fun convert(helper: BaseViewHolder, item: HomeMenuItemVO) {
        helper.setImageResource(R.id.iv_menu_icon, item.icon)
            .setText(R.id.tv_menu_name, item.name)
    }
}
