/*
 * Shows a searchable list of parks for the plate passed in by the caller and, once a park is
 * tapped, starts OpenMonthlyActivity for that plate and park. The view model's parkList LiveData
 * drives the list: loads start from refresh and from each keyword change, and results reach the
 * adapter through onParkListChanged. When OpenMonthlyActivity reports success, this screen returns
 * RESULT_OK to its launcher and closes.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ParkAdapter
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.ChooseMonthlyParkViewModel
import kotlinx.android.synthetic.main.activity_choose_monthly_park.*

class ChooseMonthlyParkActivity : BaseActivity() {
    private lateinit var viewModel: ChooseMonthlyParkViewModel
    // Set once in onCreate from the launch extra and passed on unchanged to OpenMonthlyActivity.
    private lateinit var plate: String
    private lateinit var parkAdapter: ParkAdapter

    companion object {
        private const val EXTRA_PLATE = "EXTRA_PLATE"
        /**
         * Request code for OpenMonthlyActivity; onActivityResult matches it to decide whether to
         * finish.
         */
        private const val REQUEST_MONTHLY = 8721
        /**
         * The caller's own request code is used, so the fragment gets this screen's RESULT_OK in
         * its onActivityResult.
         */
        fun launchForResult(fragment: Fragment, plate: String, request: Int) {
            val intent = Intent(fragment.context, ChooseMonthlyParkActivity::class.java)
            intent.putExtra(EXTRA_PLATE, plate)
            fragment.startActivityForResult(intent, request)
        }

        /**
         * Starts without asking for a result, so the RESULT_OK set after a successful opening is
         * not delivered to the fragment.
         */
        fun launch(fragment: Fragment, plate: String) {
            val intent = Intent(fragment.context, ChooseMonthlyParkActivity::class.java)
            intent.putExtra(EXTRA_PLATE, plate)
            fragment.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_monthly_park)
        viewModel = initViewModel(ChooseMonthlyParkViewModel::class.java)
        plate = intent.getStringExtra(EXTRA_PLATE)
        // initView must run first because it creates parkAdapter, which onParkListChanged uses as
        // soon as the LiveData delivers.
        initView()
        initEvent()
        refresh()
    }

    private fun refresh() {
        viewModel.loadParkList()
    }

    private fun initEvent() {
        viewModel.parkList.observe(this, Observer<Resource<List<ApiParkBO>>> { onParkListChanged(it) })
    }

    private fun onParkListChanged(resource: Resource<List<ApiParkBO>>?) {
        // A failed or data-less resource leaves the current list as it is.
        if (resource != null && resource.isSuccess && resource.data != null) {
            parkAdapter.replaceData(resource.data!!)
            empty_view.hide()
        }
        // Checked whatever the resource was, so an empty success, or a failure before anything
        // loaded, shows the empty state.
        if (parkAdapter.data.isEmpty()) {
            empty_view.empty()
        }
    }

    private fun initView() {
        parkAdapter = ParkAdapter().apply {
            setNewMonthly(true)
        }
        rv_parks.adapter = parkAdapter
        rv_parks.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        parkAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val bo = parkAdapter.getItem(position)!!
            // Needs a non-null park id; the result comes back here under REQUEST_MONTHLY.
            OpenMonthlyActivity.launchForResult(this, plate, bo.id!!, REQUEST_MONTHLY)
        }
        fl_search.antiQuickClick({
            edt_keywords.visible()
            fl_search.gone()
            KeyboardUtils.showSoftInput(edt_keywords)
        })
        // textChanges also emits the current text on subscribe, so an empty-keyword load runs at
        // start besides refresh; each later keystroke updates the adapter's keyword and reloads.
        edt_keywords.textChanges()
                .subscribe {
                    parkAdapter.setKeyword(it.toString())
                    viewModel.loadParkList(it.toString())
                }
                .addTo(disposables)
    }

    /////////////////////////接收openMonthlyActivity的返回/////////////////
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and other request codes are ignored, leaving the list open for another
        // choice.
        if (requestCode == REQUEST_MONTHLY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
