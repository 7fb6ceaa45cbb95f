/*
 * Shows parking lots as cells with their lot code and marks occupied-state lots by setting the
 * container view as selected.
 */
package com.dralavex.smart.parking.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiLotBO

class LotUsageAdapter(data: List<ApiLotBO>? = ArrayList<ApiLotBO>())
    : BaseQuickAdapter<ApiLotBO, BaseViewHolder>(R.layout.item_lot_usage, data) {
  override fun convert(helper: BaseViewHolder, item: ApiLotBO) {
    helper.setText(R.id.tv_lot_number, item.lotCode)

    val view = helper.getView<View>(R.id.item_container)
    // Only parkingStatus 2 sets the container selected, and any other value clears it, so a reused
    // cell never keeps an old state.
    view.isSelected = item.parkingStatus == 2
  }
}
