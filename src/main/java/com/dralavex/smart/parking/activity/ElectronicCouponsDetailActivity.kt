/*
 * Shows a screen whose tab strip is bound to a view pager filled by
 * ElectronicCouponsDetailPagerAdapter, plus an app-bar back button. BaseActivity overrides supply
 * the layout, wire the pager and tabs in initUi, and list the back view as clickable so
 * onSingleClick can react to it. The view-model and data hooks are left empty.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.dralavex.smart.mvvm.BaseActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ElectronicCouponsDetailPagerAdapter
import com.dralavex.smart.parking.viewmodel.ElectronicCouponsRecordViewModel
import com.yizisu.basemvvm.utils.navigateTo

class ElectronicCouponsDetailActivity : BaseActivity<ElectronicCouponsRecordViewModel>() {

    override fun getLayoutResOrView(): Any? {
        return R.layout.activity_electronic_coupons_detail
    }


    override fun initViewModel() {

    }

    override fun initUi(savedInstanceState: Bundle?) {
        // The tab strip is bound before the pager has an adapter; the adapter is set on the next
        // line and the tabs follow the adapter it supplies.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        findViewById<ViewPager>(R.id.viewpager).adapter = ElectronicCouponsDetailPagerAdapter(supportFragmentManager)
    }

    override fun getClickView(): List<View>? {
        return listOf(findViewById<LinearLayout>(R.id.appbar_back))
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    companion object {
        /**
         * A null activity makes this a no-op.
         */
        fun start(activity: Activity?) {
            activity?.navigateTo(ElectronicCouponsDetailActivity::class.java)
        }

    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        when (view) {
            // Matches by instance: findViewById returns the same back view that getClickView
            // registered.
            findViewById<LinearLayout>(R.id.appbar_back) -> onBackPressed()
        }
    }
}
