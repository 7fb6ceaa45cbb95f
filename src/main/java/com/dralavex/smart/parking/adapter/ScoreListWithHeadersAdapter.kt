/*
 * Binds a sectioned list where header rows show the month text and item rows show a points entry's
 * title, time and signed amount.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.vo.SectionScoreVO

/** Points gained or spent under month headers. */
class ScoreListWithHeadersAdapter : BaseSectionQuickAdapter<SectionScoreVO, BaseViewHolder>(R.layout.item_wallet_log, R.layout.item_month_header, null) {
    override fun convertHead(helper: BaseViewHolder, item: SectionScoreVO) {
        helper.setText(R.id.tv_header, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: SectionScoreVO) {
        val integral = item.t.integral ?: 0L
        helper.setText(R.id.tv_title, item.t.title)
        helper.setText(R.id.tv_time, item.t.createTime.prettyFullFormat())
        // Only positive values get an added "+": 10 shows "+10", -5 keeps its own sign as "-5",
        // and a null or zero amount shows "0".
        helper.setText(R.id.tv_amount, if (integral > 0) "+$integral" else "$integral")
    }
}
