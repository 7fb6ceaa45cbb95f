/*
 * Lists parks, colouring the first match of the search keyword in each name; mode flags set before
 * binding pick which lot count is shown and whether the distance button appears, and taps on the
 * distance button go to the child-click listener.
 */
package com.dralavex.smart.parking.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiParkBO

/** Parks with the search keyword marked in the name; booking shows bookable lots, the monthly pick hides navigation. */
class ParkAdapter : BaseQuickAdapter<ApiParkBO, BaseViewHolder>(R.layout.item_park) {
    private var keyword = ""
    private var isBook = false
    private var isNewMonthly = false

    fun setKeyword(keyword: String) {
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Unlike setKeyword this does not redraw, so it takes effect on the next bind; the same holds
     * for setNewMonthly.
     */
    fun setBook(isBook: Boolean) {
        this.isBook = isBook
    }

    fun setNewMonthly(isNewMonthly: Boolean) {
        this.isNewMonthly = isNewMonthly
    }

    override fun convert(helper: BaseViewHolder, item: ApiParkBO) {
        val name = SpannableString(item.carParkName)
        // An empty keyword is skipped because indexOf("") returns 0. For example keyword 停车 in
        // 中心停车场 gives start 2 and a span from 2 until 4.
        val start = if (keyword.isEmpty()) -1 else item.carParkName.indexOf(keyword)
        if (start >= 0) name.setSpan(ForegroundColorSpan(Color.parseColor("#FF8F00")), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helper.setText(R.id.tv_park_name, name)
                .setText(R.id.tv_park_address, item.address)
                .setText(R.id.tv_empty_lot, if (isBook) mContext.getString(R.string.parks_book_lot, item.preordainLot ?: 0)
                        else mContext.getString(R.string.parks_empty_lot, item.emptyLot ?: 0))
                .setGone(R.id.tv_distance, !isNewMonthly)
                .addOnClickListener(R.id.tv_distance)
    }
}
