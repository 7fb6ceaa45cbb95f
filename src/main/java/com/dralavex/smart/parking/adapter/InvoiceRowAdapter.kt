/*
 * Shows one line per invoice row: the order quantity followed by a suffix that names the order
 * kind.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiInvoiceRowBO

class InvoiceRowAdapter : BaseQuickAdapter<ApiInvoiceRowBO, BaseViewHolder>(R.layout.item_invoice_row) {
  override fun convert(helper: BaseViewHolder, item: ApiInvoiceRowBO) {
    var message = "";
    // Types 1, 2 and 3 pick parking, reservation or monthly-card orders, and any other type leaves
    // the suffix empty so only the quantity shows.
    when(item.type) {
      1 -> message += "个停车订单"
      2 -> message += "个预订订单"
      3 -> message += "个月卡订单"
    }

    helper.setText(R.id.txt_orderNum, "${item.quantity}${message}")
  }
}
