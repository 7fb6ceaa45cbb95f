/*
 * Shows every service entry as a four-column icon grid and opens the matching screen when an entry
 * is tapped. onCreate sets the layout, then initView posts initMenus to run 50 ms later, so the
 * adapter, layout manager and spacing are set up after onCreate has returned. Each HomeMenuItemVO
 * pairs an icon, a title string and the activity class that a tap on it launches.
 */
package com.dralavex.smart.parking.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.HomeMenuAdapter
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import com.dralavex.smart.parking.vo.HomeMenuItemVO
import kotlinx.android.synthetic.main.activity_all_service_menu.*

class AllServiceMenuActivity : BaseActivity() {

    companion object {
        /**
         * Column count shared by the layout manager and the spacing decoration; with the eight
         * entries below this gives two full rows of four.
         */
        const val SPAN_COUNT = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_service_menu)
        initView()
    }

    private fun initView() {
        // The Handler is created here on the main thread, so initMenus also runs on the main
        // thread, where recycler_view may be touched.
        Handler().postDelayed({ initMenus() }, 50)
    }

    private fun initMenus() {
        val menuAdapter = HomeMenuAdapter()
        // List order is grid order, filled left to right, so the first four entries form the top
        // row.
        val menus: MutableList<HomeMenuItemVO> = ArrayList()
        menus.add(HomeMenuItemVO(R.drawable.sm_ic_home_frag_entry_park, R.string.home_frag_entry_park,
                IWantStopCarActivity::class.java))

        menus.add(HomeMenuItemVO(R.drawable.sm_ic_home_frag_entry_coupon, R.string.home_frag_entry_coupon,
                ElectronicCouponsActivity::class.java))

        menus.add(HomeMenuItemVO(R.drawable.sm_ic_home_frag_entry_score, R.string.home_frag_entry_score,
                MyPointActivity::class.java))
        menus.add(HomeMenuItemVO(R.drawable.sm_ic_home_frag_entry_car_manager, R.string.home_frag_entry_car_manager,
                CarManagerActivity::class.java))
        menus.add(HomeMenuItemVO(R.drawable.dianzifapiao, R.string.electronic_invoice
                , InvoiceListActivity::class.java))
        menus.add(HomeMenuItemVO(R.drawable.yuekaguanli, R.string.monthly_card_management
                , MonthlyServiceActivity::class.java))
        menus.add(HomeMenuItemVO(R.drawable.tingchejilu, R.string.parking_record
                , ParkRecordListActivity::class.java))
        menus.add(HomeMenuItemVO(R.drawable.yudingpowei, R.string.home_frag_entry_book_lot
                , BookParkActivity::class.java))

        recycler_view.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        val spacing = PixelUtils.dp2px(25)
        recycler_view.addItemDecoration(GridSpaceItemDecoration(SPAN_COUNT, spacing, true))
        menuAdapter.addData(menus)
        recycler_view.adapter = menuAdapter

        menuAdapter.setOnItemClickListener { _, _, i ->
            val item = menuAdapter.getItem(i)
            // Taps on positions with no item, or on items with no target activity, do nothing.
            if (item != null) {
                if (item.activity != null) {
                    this@AllServiceMenuActivity.startActivity(Intent(this@AllServiceMenuActivity, item.activity))
                }
            }
        }
    }

}
