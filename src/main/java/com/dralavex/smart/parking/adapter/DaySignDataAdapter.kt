package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiSignDataBO

/** The days of the sign-in week: points of the day, and signed, today or not yet. */
class DaySignDataAdapter : BaseQuickAdapter<ApiSignDataBO, BaseViewHolder>(R.layout.item_day_sign) {
    override fun convert(helper: BaseViewHolder, item: ApiSignDataBO) {
        helper.setText(R.id.tv_sign_points, "+${item.points ?: 0}")
        helper.setText(R.id.tv_sign_day, if (item.isSign) "已签" else if (item.isToday) "签到" else "")
        helper.itemView.isSelected = item.isSign
    }
}
