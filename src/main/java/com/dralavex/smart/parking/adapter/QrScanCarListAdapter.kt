package com.dralavex.smart.parking.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.bean.ApiCarBO

/** The member's plates to pick from on the scan screen; one of them may be shown selected. */
class QrScanCarListAdapter : BaseQuickAdapter<ApiCarBO, BaseViewHolder>(R.layout.item_qr_scan_car) {
    private var currentSelect: Int? = null

    /** Marks the plate at this position selected, null for none. */
    fun setCurrentSelect(position: Int?) {
        currentSelect = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: ApiCarBO) {
        helper.setText(R.id.tv_plate, item.numberPlate)
        helper.getView<View>(R.id.tv_plate).isSelected = helper.adapterPosition == currentSelect
    }
}
