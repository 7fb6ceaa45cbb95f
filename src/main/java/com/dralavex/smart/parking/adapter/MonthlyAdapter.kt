/*
 * Shows monthly cards with a status label, the card name, the valid date range and the area it
 * applies to. Two extra views are switched per row: an icon shown only for cardType 2, and a tip
 * shown only for expired cards.
 */
package com.dralavex.smart.parking.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyDateOnlyFormat
import com.dralavex.smart.parking.extension.visible

class MonthlyAdapter(data: List<ApiNewMonthlyBO>? = ArrayList<ApiNewMonthlyBO>())
  : BaseQuickAdapter<ApiNewMonthlyBO, BaseViewHolder>(R.layout.monthly_item, data) {

  /**
   * Status 1 is active, 2 not yet active and 3 expired, and an unknown status leaves the status
   * text empty.
   */
  private val STATUS_MAP = mapOf(1 to "生效中", 2 to "未生效", 3 to "已过期")

  override fun convert(helper: BaseViewHolder, item: ApiNewMonthlyBO) {
    helper.setText(R.id.tv_purchase_type, STATUS_MAP[item.monthlyStatus])
        .setText(R.id.tv_monthly_name, item.monthlyCardName)
        .setText(R.id.tv_effective_date, "生效日期：" + prettyDateOnlyFormat(item.stateDate) + " ~ " + prettyDateOnlyFormat(item.endDate))
        .setText(R.id.tv_area, "适用范围：" + item.areaName)


    // Both branches set the view, so reused rows never keep the previous card's icon.
    if(item.cardType == 2){
      helper.getView<View>(R.id.img_temp).visible();
    }else{
      helper.getView<View>(R.id.img_temp).gone();
    }

    // The tip shows only for status 3, the expired entry in STATUS_MAP.
    if(item.monthlyStatus == 3) {
      helper.getView<View>(R.id.tv_tips).visible();
    } else{
      helper.getView<View>(R.id.tv_tips).gone();
    }

  }
}
