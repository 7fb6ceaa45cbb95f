/*
 * Lists coupons exchangeable for points, enabling each exchange button by comparing its cost with
 * the score set through setScore, which redraws.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCouponBO

/** Coupons to exchange for points; exchanging is enabled while the user's points cover the cost. */
class ScoreAdapter : BaseQuickAdapter<ApiCouponBO, BaseViewHolder>(R.layout.score_coupon_item) {
    private var score = 0L

    fun setScore(score: Long) {
        this.score = score
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: ApiCouponBO) {
        helper.setText(R.id.tv_coupon_name, item.couponName)
        helper.setText(R.id.tv_exchange_integral, "${item.exchangeIntegral ?: 0}积分")
        // Until setScore runs the score is 0, so only free coupons are enabled; a null cost counts
        // as 0. Score 500 against cost 800 disables the button.
        helper.getView<android.view.View>(R.id.tv_exchange).isEnabled = score >= (item.exchangeIntegral ?: 0L)
        helper.addOnClickListener(R.id.tv_exchange)
    }
}
