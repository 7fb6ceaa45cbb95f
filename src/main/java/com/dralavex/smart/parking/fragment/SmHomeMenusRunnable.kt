package com.dralavex.smart.parking.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.AllServiceMenuActivity
import com.dralavex.smart.parking.activity.CarManagerActivity
import com.dralavex.smart.parking.activity.ElectronicCouponsActivity
import com.dralavex.smart.parking.activity.IWantStopCarActivity
import com.dralavex.smart.parking.activity.MyPointActivity
import com.dralavex.smart.parking.adapter.HomeMenuAdapter
import com.dralavex.smart.parking.extension.horiaontal
import com.dralavex.smart.parking.vo.HomeMenuItemVO

private class SmHomeMenusRunnable(val fragment: SmHomeFragment)
    : Runnable {
    override fun run() {
        fragment.run {

            // The layout manager set here is replaced by the grid set further down.
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).horiaontal()

            val adapter = HomeMenuAdapter()
            // The three arrays are read by the same index, so entry i of each describes one menu
            // item; they must keep equal length and matching order.
            val data = mutableListOf<HomeMenuItemVO>().apply {
                val resArr = IntArray(5)
                resArr[0] = R.drawable.sm_ic_home_frag_entry_park
                resArr[1] = R.drawable.sm_ic_home_frag_entry_coupon
                resArr[2] = R.drawable.sm_ic_home_frag_entry_score
                resArr[3] = R.drawable.sm_ic_home_frag_entry_car_manager
                resArr[4] = R.drawable.sm_ic_home_frag_entry_all

                val textArr = IntArray(5)
                textArr[0] = R.string.home_frag_entry_park
                textArr[1] = R.string.home_frag_entry_coupon
                textArr[2] = R.string.home_frag_entry_score
                textArr[3] = R.string.home_frag_entry_car_manager
                textArr[4] = R.string.home_frag_entry_all

                val activityArr = arrayOf<Class<out Activity>>(
                    IWantStopCarActivity::class.java
                    , ElectronicCouponsActivity::class.java
                    , MyPointActivity::class.java
                    , CarManagerActivity::class.java
                    , AllServiceMenuActivity::class.java
                )

                // The bound comes from resArr alone, so a shorter textArr or activityArr would
                // throw ArrayIndexOutOfBoundsException.
                for (i in 0 until resArr.size) {
                    add(HomeMenuItemVO(resArr[i], textArr[i], activityArr[i]))
                }

            }
            // Span count equals the item count, so all five entries share one row in equal
            // columns; adding an item narrows every column.
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).layoutManager =
                GridLayoutManager(context, data.size, GridLayoutManager.VERTICAL, false)

            adapter.addData(data)
            view!!.findViewById<RecyclerView>(R.id.rcv_menus).adapter = adapter

            adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // getItem returns null for a position outside the data, in which case the
                    // click does nothing.
                    adapter.getItem(position)?.let {
                        startActivity(Intent(context, it.activity))
                    }

                }
            }
        }

    }
}
