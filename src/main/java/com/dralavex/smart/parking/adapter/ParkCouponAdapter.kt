/*
 * Binds coupons with amount, name, spending threshold, end date and a status label taken from the
 * list type given at construction rather than from the coupon.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.extension.isZero
import com.dralavex.smart.parking.extension.prettyDateOnlyFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat

/**
 * Parking coupons of one list (couponType 1 available, 2 used, 3 expired); an order's lists
 * (forOrder: 1 usable, 2 not usable by the order) label none.
 */
class ParkCouponAdapter(private val couponType: Int, private val forOrder: Boolean = false) : BaseQuickAdapter<ApiCouponBO, BaseViewHolder>(R.layout.item_park_coupon) {
    override fun convert(helper: BaseViewHolder, item: ApiCouponBO) {
        helper.setText(R.id.tv_coupon_amount, item.amount.prettyPriceFormat())
        helper.setText(R.id.tv_coupon_name, item.couponName)
        // A zero minAmount reads as no threshold; otherwise the formatted minimum goes between 满
        // and 元可用.
        helper.setText(R.id.tv_coupon_rule, if (item.minAmount.isZero()) "无门槛" else "满${item.minAmount.prettyPriceFormat()}元可用")
        helper.setText(R.id.tv_coupon_date, "有效期至${item.endTime.prettyDateOnlyFormat()}")
        // Order lists and list type 1 get no label.
        helper.setText(R.id.tv_coupon_status, if (forOrder) "" else when (couponType) { 2 -> "已使用"; 3 -> "已过期"; else -> "" })
        // Only list type 1 enables its rows, on order lists too.
        helper.itemView.isEnabled = couponType == 1
    }
}
