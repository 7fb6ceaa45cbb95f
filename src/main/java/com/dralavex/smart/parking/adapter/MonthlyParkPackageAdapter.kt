/*
 * Lists a monthly card's packages with time, unit and price; the selection is kept as one adapter
 * position, and a tap stores it, redraws all rows so the old check clears, and hands the tapped
 * package to the listener.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.MonthlyParkPackageVO
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign

/** Packages of a monthly card; a tap selects one (single choice) and tells the select listener. */
class MonthlyParkPackageAdapter : BaseQuickAdapter<MonthlyParkPackageVO, BaseViewHolder>(R.layout.item_monthly_park_package) {
    /**
     * -1 means nothing is selected yet.
     */
    private var selected = -1
    private var onItemSelect: ((MonthlyParkPackageVO) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            selected = position
            notifyDataSetChanged()
            getItem(position)?.let { onItemSelect?.invoke(it) }
        }
    }

    fun setOnItemSelectListener(listener: (MonthlyParkPackageVO) -> Unit) {
        onItemSelect = listener
    }

    override fun convert(helper: BaseViewHolder, item: MonthlyParkPackageVO) {
        // packageTimeUnit is a code, shown as MonthlyDetailActivity shows it
        val unit = when (item.packageTimeUnit) { "1" -> "天"; "2" -> "个月"; "3" -> "季度"; "4" -> "年"; else -> "" }
        // For example packageTime 3 with unit code "2" reads 3个月; an unknown code leaves the
        // number alone.
        helper.setText(R.id.tv_package_time, "${item.packageTime}$unit")
            .setText(R.id.tv_package_price, item.packageStandard.prettyPriceWithCurrencySign())
            .setChecked(R.id.cb_package, helper.adapterPosition == selected)
    }
}
