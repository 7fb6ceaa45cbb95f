package com.dralavex.smart.parking.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.yizisu.basemvvm.utils.setImageFromNet

/** Picture paths or URLs in a grid; an empty string is the "add photo" cell. */
class ChoosePhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_photo) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val image = helper.getView<ImageView>(R.id.iv_photo)
        if (item.isEmpty()) image.setImageResource(R.drawable.ic_add_photo) else image.setImageFromNet(item)
    }
}
