/*
 * Shows the lots of one park in a three-column grid and reloads them through the view model on
 * each refresh. onCreate reads the park id from the Intent extra that launch puts in. It then has
 * initView hand the view model's lotList and onRefreshUI to bindRefreshData before it calls
 * startRefresh. onRefreshStart passes the stored id to loadLotList. onRefreshUI passes each list
 * it receives to the adapter.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.LotUsageAdapter
import com.dralavex.smart.parking.client.model.ApiLotBO
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.viewmodel.LotUsageViewModel
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import kotlinx.android.synthetic.main.activity_lot_usage.*

class LotUsageActivity : RefreshActivity() {
    companion object {
        const val EXTRA_PARK_ID = "EXTRA_PARK_ID"

        fun launch(context: Context, parkId: Long) {
            val intent = Intent(context, LotUsageActivity::class.java)
            intent.putExtra(EXTRA_PARK_ID, parkId)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: LotUsageViewModel
    private val lotAdapter = LotUsageAdapter()
    // If the extra is missing, this value stays -1 and is passed to loadLotList unchanged.
    private var parkId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lot_usage)
        viewModel = initViewModel(LotUsageViewModel::class.java)
        // This is read before startRefresh, so a refresh started there uses this id and not the
        // initial value.
        parkId = intent.getLongExtra(EXTRA_PARK_ID, -1)
        initView()
        initEvent()
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.loadLotList(parkId)
    }

    private fun initView() {
        with(recycler_view) {
            adapter = lotAdapter
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            // The span count of 3 matches the grid's three columns, and the 15 dp gap is converted
            // to pixels.
            addItemDecoration(GridSpaceItemDecoration(3, PixelUtils.dp2px(15), true))
        }
        bindRefreshData(viewModel.lotList, ::onRefreshUI)
    }

    private fun initEvent() {

    }

    // The list may be null and is passed to setNewData as it is.
    private fun onRefreshUI(lotList: List<ApiLotBO>?) {
        lotAdapter.setNewData(lotList)
    }


}
