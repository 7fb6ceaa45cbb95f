/*
 * Shows one park's name, address and lot counts, and offers navigation there and its lot usage.
 * launch puts the id in the intent. onCreate reads it, binds both buttons, observes parkDetail and
 * then starts the load. Each answer passes through onParkDetailChanged, which fills the views and
 * keeps the latest park for the navigate button.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.NavigationUtils
import com.dralavex.smart.parking.viewmodel.ParkDetailViewModel
import kotlinx.android.synthetic.main.activity_park_detail.*

class ParkDetailActivity : BaseActivity() {
    companion object {
        const val EXTRA_PARK_ID = "EXTRA_PARK_ID"

        fun launch(context: Context, parkId: Long?) {
            context.startActivity(Intent(context, ParkDetailActivity::class.java).putExtra(EXTRA_PARK_ID, parkId))
        }
    }

    private lateinit var viewModel: ParkDetailViewModel
    // Stays null until the first answer with data, and until then a tap on navigate does nothing.
    private var park: ApiParkBO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_detail)
        viewModel = initViewModel(ParkDetailViewModel::class.java)
        // The id is -1 when the extra is absent, and that value goes unchanged to the load and to
        // LotUsageActivity.
        val parkId = intent.getLongExtra(EXTRA_PARK_ID, -1L)
        viewModel.parkDetail.observe(this, Observer { onParkDetailChanged(it) })
        tv_navigate.antiQuickClick { park?.run { NavigationUtils.navigate(this@ParkDetailActivity, longitude, latitude, carParkName) } }
        tv_lot_usage.antiQuickClick { LotUsageActivity.launch(this, parkId) }
        viewModel.loadParkDetail(parkId)
    }

    private fun onParkDetailChanged(resource: Resource<ApiParkBO>?) {
        invokeAppbar(resource)
        // An error is toasted, and any data that the same resource carries is still shown below.
        if (resource?.status == Status.ERROR) toastError(resource)
        val data = resource?.data ?: return
        park = data
        // The content stays hidden until an answer brings data.
        content_container.visible()
        tv_park_name.text = data.carParkName
        tv_park_address.text = data.address
        // A null count shows as 0, and so does the total below.
        tv_empty_lot.text = getString(R.string.parks_empty_lot, data.emptyLot ?: 0)
        tv_total_lot.text = getString(R.string.parks_total_lot, data.totalLot ?: 0)
    }
}
