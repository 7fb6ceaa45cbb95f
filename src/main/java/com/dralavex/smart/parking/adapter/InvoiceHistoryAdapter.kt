/*
 * Shows past invoice requests, one row each, with the creation time, a title-type label, a status
 * label and the formatted amount. Labels come from two fixed maps, one keyed by an Int title type
 * and one by a String status code.
 */
package com.dralavex.smart.parking.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat

class InvoiceHistoryAdapter : BaseQuickAdapter<ApiInvoiceBO, BaseViewHolder>(R.layout.invoice_history_item) {
  private val INVOICE_TITLE_TYPE  = mapOf(
    1 to "个人/非企业单位",
    2 to "企业单位"
  )

  private val INVOICE_STATUS = mapOf(
    "1" to "开票中",
    "2" to "已开票"
  )
  override fun convert(helper: BaseViewHolder, item: ApiInvoiceBO) {

    helper.setText(R.id.tv_date, prettyFullFormat(item.createTime))
    // A key not found in a map gives null, which leaves the text view empty.
    helper.setText(R.id.tv_invoice_type, INVOICE_TITLE_TYPE[item.titleType])
    helper.setText(R.id.tv_status, INVOICE_STATUS[item.invoiceType])
    // The formatted amount is put into a string resource and parsed as HTML, so markup in that
    // resource styles the amount.
    helper.setText(R.id.tv_amount, Html.fromHtml(mContext.getString(R.string.invoice_history_item_money, prettyPriceFormat(item.money))))
  }
}
