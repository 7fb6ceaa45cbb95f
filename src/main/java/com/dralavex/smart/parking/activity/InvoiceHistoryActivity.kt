/*
 * Shows the user's invoice history as a paged list. A refresh asks the view model for the first
 * page. PageKnife ties the view model's list to the adapter, the recycler, the refresh layout and
 * the empty view, and it calls loadMore for further pages. Tapping an item opens
 * InvoiceDetailActivity for that invoice's id.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.InvoiceHistoryAdapter
import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.viewmodel.InvoiceHistoryViewModel

import kotlinx.android.synthetic.main.activity_invoic_history.*

class InvoiceHistoryActivity : RefreshActivity() {

    private lateinit var viewModel: InvoiceHistoryViewModel
    private lateinit var invoiceHistoryAdapter: InvoiceHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoic_history)
        viewModel = initViewModel(InvoiceHistoryViewModel::class.java)
        initView()
        startRefresh()
    }

    // Unlike the detail screen, this does not call super.onRefreshStart.
    override fun onRefreshStart() {
        viewModel.refresh()
    }

    // The paging key is the time value of the given item's createTime.
    private fun loadMore(bo: ApiInvoiceBO) {
        viewModel.loadMore(bo.createTime.time)
    }

    private fun initView() {
        invoiceHistoryAdapter = InvoiceHistoryAdapter()
        recycler_view.adapter = invoiceHistoryAdapter
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        invoiceHistoryAdapter.setOnItemClickListener { _, _, position ->
            val bo = invoiceHistoryAdapter.getItem(position) as ApiInvoiceBO
            // An item with a null id throws here instead of opening the detail screen.
            InvoiceDetailActivity.launch(this, bo.id!!)
        }
        // This runs after the adapter is assigned, so PageKnife receives the same adapter the
        // recycler shows.
        PageKnife.bindPageData(this, viewModel.historyInvoiceList, invoiceHistoryAdapter, recycler_view, refresh_layout, empty_view, this::loadMore)
    }
}
