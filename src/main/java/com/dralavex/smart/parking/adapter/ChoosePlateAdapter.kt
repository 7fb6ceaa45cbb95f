/*
 * Lists plates for a single choice; the click handler registered at construction rewrites every
 * item's selected flag, redraws and then reports the tapped plate to the listener set later.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.vo.PlateVO

/** Plates to pick one from: a tap checks it, unchecks the others and tells the listener. */
class ChoosePlateAdapter : BaseQuickAdapter<PlateVO, BaseViewHolder>(R.layout.item_choose_plate) {
    private var onItemCheckChangedListener: ((PlateVO) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // Compares by identity, so only the tapped instance is selected even if another item
            // is equal to it.
            data.forEach { it.selected = it === item }
            notifyDataSetChanged()
            onItemCheckChangedListener?.invoke(item)
        }
    }

    fun setOnItemCheckChangedListener(listener: (PlateVO) -> Unit) {
        onItemCheckChangedListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: PlateVO) {
        helper.setText(R.id.tv_plate, item.numberPlate)
        helper.getView<android.view.View>(R.id.tv_plate).isSelected = item.selected
    }
}
