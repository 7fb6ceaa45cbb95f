/*
 * Binds monthly plans, each row showing all of its packages in one text view.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign

/** Monthly plans, each listing its packages as time and price. */
class MonthlyPlanAdapter : BaseQuickAdapter<ApiMonthlyPlanBO, BaseViewHolder>(R.layout.item_monthly_plan) {
    override fun convert(helper: BaseViewHolder, item: ApiMonthlyPlanBO) {
        // One line per package: time, then the unit as stored, two spaces and the price; a null
        // unit adds nothing, and an empty package list leaves the text empty.
        helper.setText(R.id.tv_plan_packages, item.monthlyCardExtBOList.joinToString("\n") {
            "${it.packageTime}${it.packageTimeUnit ?: ""}  ${it.packageStandard.prettyPriceWithCurrencySign()}"
        })
    }
}
