/*
 * Shows the user guide list with refresh support. Loading starts right after setup, and the
 * results reach the adapter through bindRefreshData. Tapping a guide opens its title and HTML
 * content in HtmlActivity.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.GuideAdapter
import com.dralavex.smart.parking.client.model.ApiUserGuideBO
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.GuideListViewModel
import kotlinx.android.synthetic.main.activity_guide.*

class GuideListActivity : RefreshActivity() {

    private lateinit var guideAdapter: GuideAdapter
    private lateinit var viewModel: GuideListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        viewModel = initViewModel(GuideListViewModel::class.java)
        initView()
        // Called after initView, so the adapter and the data binding are in place before the first
        // load.
        startRefresh()
    }

    // The refresh hook only asks the view model to reload; results come back through guideList,
    // not through a return value.
    override fun onRefreshStart() {
        viewModel.loadGuideList()
    }

    private fun initView() {
        guideAdapter = GuideAdapter()
        rcv_user_guide.run {
            adapter = guideAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(ItemDecorationFactory.createMarginLeft())
        }
        guideAdapter.setOnItemClickListener { _, _, position ->
            val guide = guideAdapter.getItem(position) as ApiUserGuideBO
            HtmlActivity.launch(this, guide.title, guide.content)
        }

        // The binding needs guideAdapter to exist already, because onRefreshUI writes to it.
        bindRefreshData(viewModel.guideList, ::onRefreshUI)
    }

    private fun onRefreshUI(guides: List<ApiUserGuideBO>?) {
        // Each refresh replaces the whole list rather than appending.
        guideAdapter.setNewData(guides)
    }
}
