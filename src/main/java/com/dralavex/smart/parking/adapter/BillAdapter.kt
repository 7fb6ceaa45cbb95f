/*
 * Shows bills grouped under month headers. Header rows get their header text, and bill rows get
 * the title, the full creation time and the amount.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.vo.SectionBillVO

/** Bills under month headers; amounts are signed (spending negative). */
class BillAdapter : BaseSectionQuickAdapter<SectionBillVO, BaseViewHolder>(R.layout.item_wallet_log, R.layout.item_month_header, null) {
    override fun convertHead(helper: BaseViewHolder, item: SectionBillVO) {
        helper.setText(R.id.tv_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionBillVO) {
        val bill = item.t
        val amount = bill.amount
        helper.setText(R.id.tv_title, bill.title)
        helper.setText(R.id.tv_time, bill.createTime.prettyFullFormat())
        // A + is added only when the amount is above zero. Zero, negative and null amounts show
        // just the formatted value, so 5.00 gets a + and -5.00 keeps its own sign.
        helper.setText(R.id.tv_amount, (if (amount != null && amount.signum() > 0) "+" else "") + amount.prettyPriceFormat())
    }
}
