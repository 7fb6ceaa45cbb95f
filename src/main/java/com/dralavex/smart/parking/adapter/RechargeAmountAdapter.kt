/*
 * Shows preset recharge amounts of which at most one is selected; the selection is a flag on each
 * PayAmountVO, set by a tap or cleared by clearSelect, and every change redraws all rows.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.vo.PayAmountVO

/** The preset recharge amounts; one may be selected, and selecting one tells the listener. */
class RechargeAmountAdapter : BaseQuickAdapter<PayAmountVO, BaseViewHolder>(R.layout.item_recharge_amount) {
    private var onItemSelected: ((PayAmountVO) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            data.forEachIndexed { i, it -> it.isSelected = i == position }
            notifyDataSetChanged()
            getItem(position)?.let { onItemSelected?.invoke(it) }
        }
    }

    fun setOnItemSelectedListener(listener: (PayAmountVO) -> Unit) {
        onItemSelected = listener
    }

    fun clearSelect() {
        // Returns early when nothing is selected, avoiding a redraw; it never calls the listener.
        if (data.none { it.isSelected }) return
        data.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: PayAmountVO) {
        // An amount shows as its formatted value followed by 元, and a null desc shows as empty
        // text.
        helper.setText(R.id.tv_amount, "${item.amount.prettyPriceFormat()}元")
        helper.setText(R.id.tv_desc, item.desc ?: "")
        helper.itemView.isSelected = item.isSelected
    }
}
