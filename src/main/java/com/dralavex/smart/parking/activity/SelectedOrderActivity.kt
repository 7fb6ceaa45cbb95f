/*
 * Lists the member's parking records in pages with pull to refresh. Tapping a record opens the
 * order appeal form for its order code and closes this list. PageKnife.bindPageData receives the
 * record LiveData, the adapter, the list, the refresh and empty views, and a lambda that loads
 * more from a record's comeTime. onRefreshStart reloads through viewModel.refresh.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ParkingRecordAdapter
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.ParkingRecordViewModel
import kotlinx.android.synthetic.main.activity_advice_record.*

/** Picks a finished parking record to appeal: the order appeal form (FeedbackActivity TYPE_ORDER) opens for it. */
class SelectedOrderActivity : RefreshActivity() {

    private lateinit var viewModel: ParkingRecordViewModel
    private val recordAdapter = ParkingRecordAdapter(1) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advice_record)
        appbar.setAppbarTitle(getString(R.string.settings_select_order))
        viewModel = initViewModel(ParkingRecordViewModel::class.java)
        recycler_view.adapter = recordAdapter
        recycler_view.vertical()
        recordAdapter.setOnItemClickListener { _, _, position ->
            FeedbackActivity.launch(this, FeedbackActivity.TYPE_ORDER, recordAdapter.getItem(position)?.orderCode)
            // Closing right after the launch means back from the appeal form skips this picker.
            finish()
        }
        PageKnife.bindPageData(this, viewModel.parkingRecordList, recordAdapter, recycler_view, refresh_layout, empty_view) {
            viewModel.loadMore(it.comeTime.time)
        }
        // startRefresh shows the refresh indicator and calls onRefreshStart, which makes the first
        // load.
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectedOrderActivity::class.java))
        }
    }
}
