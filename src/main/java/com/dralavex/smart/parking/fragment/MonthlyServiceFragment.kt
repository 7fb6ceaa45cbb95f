/*
 * Shows the user's cars as tabs and, for the selected plate, that car's monthly passes in a list.
 * onViewCreated binds the list, observes the view model's carList and newMonthlyData, and then
 * calls loadCarList. The car list rebuilds the tabs, selecting a tab loads that plate's passes,
 * and the passes fill the adapter. plate holds the current car and is shared by the tab listener,
 * both launch actions and onActivityResult, which reloads the passes after a pass is opened or
 * renewed with RESULT_OK.
 */
package com.dralavex.smart.parking.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.ChooseMonthlyParkActivity
import com.dralavex.smart.parking.activity.RenewMonthlyServiceActivity
import com.dralavex.smart.parking.adapter.MonthlyAdapter
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.MonthlyServiceViewModel
import kotlinx.android.synthetic.main.fragment_monthly_service.*

private const val ARG_PLATE = "ARG_PLATE"

private const val REQUEST_ORDER_MONTH = 1001

private const val REQUEST_RENEW_MONTHLY_PLAN = 1002

/** The user's cars as tabs and the monthly passes of the chosen plate; opens a new pass or renews one. */
class MonthlyServiceFragment : BaseFragment() {
    private lateinit var viewModel: MonthlyServiceViewModel
    private val monthlyAdapter = MonthlyAdapter()
    private var plate: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_monthly_service, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = initViewModel(MonthlyServiceViewModel::class.java)
        // When the view is rebuilt, a plate already chosen by tab wins over the argument; the
        // argument only seeds the first selection.
        plate = plate ?: arguments?.getString(ARG_PLATE)
        rv_monthly.adapter = monthlyAdapter
        rv_monthly.vertical()
        // Passes load only through loadRelatedCardByCarNum, and this fragment calls it only after
        // plate is set, so plate!! has a value here.
        monthlyAdapter.setOnItemClickListener { _, _, position ->
            val bo = monthlyAdapter.getItem(position) ?: return@setOnItemClickListener
            RenewMonthlyServiceActivity.launchForResult(this, plate!!, bo, REQUEST_RENEW_MONTHLY_PLAN)
        }
        btn_open_monthly.antiQuickClick {
            plate?.let { ChooseMonthlyParkActivity.launchForResult(this, it, REQUEST_ORDER_MONTH) }
        }
        tab_cars.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                plate = tab.text.toString()
                viewModel.loadRelatedCardByCarNum(plate!!)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        viewModel.carList.observe(this, Observer { res ->
            if (res?.status == Status.ERROR) toastError(res)
            val cars = res?.data ?: return@Observer
            // Keeps the current plate selected, else the first car. With cars A, B, C and plate B
            // the index is 1; with plate null or not in the list, -1 is raised to 0. Adding that
            // tab with selected true fires onTabSelected, which loads its passes.
            val selected = cars.indexOfFirst { it.numberPlate == plate }.coerceAtLeast(0)
            tab_cars.removeAllTabs()
            cars.forEachIndexed { i, car -> tab_cars.addTab(tab_cars.newTab().setText(car.numberPlate), i == selected) }
            // With no cars no tab is added, so no passes load and plate keeps its earlier value.
            if (cars.isEmpty()) empty_view.empty()
        })
        viewModel.newMonthlyData.observe(this, Observer { res ->
            if (res?.status == Status.ERROR) toastError(res)
            val list = res?.data ?: return@Observer
            monthlyAdapter.setNewData(list)
            if (list.isEmpty()) empty_view.empty() else empty_view.hide()
        })
        viewModel.loadCarList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_ORDER_MONTH || requestCode == REQUEST_RENEW_MONTHLY_PLAN) && resultCode == Activity.RESULT_OK) {
            plate?.let { viewModel.loadRelatedCardByCarNum(it) }
        }
    }
}
