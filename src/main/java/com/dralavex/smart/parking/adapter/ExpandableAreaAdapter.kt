/*
 * Lists cities that expand in place into a three-column grid of their areas; a tap on a city
 * without areas and a tap on an area inside the grid both end in the one area-choose listener.
 * Expansion lives on each ExpandableAreaVO, and convert rebuilds the grid from it.
 */
package com.dralavex.smart.parking.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.vo.ExpandableAreaVO

/**
 * Cities; a tap opens or closes the grid of the city's areas, a city without areas is chosen
 * itself (the listener gets a null area).
 */
class ExpandableAreaAdapter : BaseQuickAdapter<ExpandableAreaVO, BaseViewHolder>(R.layout.item_expandable_area) {
    private var onAreaChoose: ((ExpandableAreaVO, ApiAreaBO?) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            // A null or empty children list counts as no areas.
            if (item.children.isNullOrEmpty()) {
                onAreaChoose?.invoke(item, null)
            } else {
                item.trigger()
                // Only this row is rebound, since expanding changes nothing else.
                notifyItemChanged(position)
            }
        }
    }

    fun setOnAreaChooseListener(listener: (ExpandableAreaVO, ApiAreaBO?) -> Unit) {
        onAreaChoose = listener
    }

    override fun convert(helper: BaseViewHolder, item: ExpandableAreaVO) {
        helper.setText(R.id.tv_area_name, item.areaName)
            .setText(R.id.tv_area_arrow, if (item.isExpand) "▲" else "▼")
            .setGone(R.id.rcv_area_children, item.isExpand)
        if (!item.isExpand) return
        // A new SubAreaAdapter and layout manager are made on each bind of an expanded row, so a
        // recycled row never keeps another city's areas or click handler.
        val subAdapter = SubAreaAdapter()
        subAdapter.expandableAreaVO = item
        subAdapter.setNewData(item.children)
        subAdapter.setOnItemClickListener { _, _, position -> onAreaChoose?.invoke(item, subAdapter.getItem(position)) }
        val grid = helper.getView<RecyclerView>(R.id.rcv_area_children)
        grid.layoutManager = GridLayoutManager(grid.context, 3)
        grid.adapter = subAdapter
    }
}
