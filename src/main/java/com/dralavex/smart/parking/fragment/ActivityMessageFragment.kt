/*
 * Shows a paged, pull-to-refresh list of activity messages. In onCreate it gets
 * ActivityMessageViewModel and copies type into it. Once the view exists, it sets up the
 * RecyclerView and adapter, then binds the view model's activityList LiveData through PageKnife to
 * the adapter, refresh layout and empty view, and then starts the first refresh. Pull-to-refresh
 * goes to viewModel.refresh(), and loading more pages passes an item's send time to the view model
 * as the paging cursor. Tapping an image-text message opens its detail page in WebViewActivity.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.WebViewActivity
import com.dralavex.smart.parking.adapter.ActivityMessageAdapter
import com.dralavex.smart.parking.client.model.ApiMemberImageSMSBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.viewmodel.ActivityMessageViewModel
import kotlinx.android.synthetic.main.fragment_message.*

class ActivityMessageFragment : RefreshFragment() {

    private lateinit var viewModel: ActivityMessageViewModel

    // Read only once, in onCreate, so it must be set before the fragment is created; changing it
    // later does not reach the view model.
    var type: Int = 2
    private val activityAdapter = ActivityMessageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ActivityMessageViewModel::class.java)
        viewModel.type = type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before the LiveData is bound, and startRefresh runs last, after
        // both setup steps.
        initView()
        initEvent()
        startRefresh()
    }

    private fun initEvent() {
        val activityList: LiveData<PageResource<List<ApiMemberImageSMSBO>>> = viewModel.activityList
        PageKnife.bindPageData(
            this,
            activityList,
            activityAdapter,
            recycler_view,
            refresh_layout,
            empty_view,
            { item -> loadMore(item) })
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    private fun loadMore(item: ApiMemberImageSMSBO) {
        // The paging cursor is the sendTime.time value of the item PageKnife hands in, not a page
        // number.
        viewModel.loadMore(item.sendTime.time);
    }

    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recycler_view.adapter = activityAdapter
        activityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View?,
                position: Int
            ) {
                // getItem gives null for a missing item, which falls through to no action instead
                // of throwing.
                val item: ApiMemberImageSMSBO? = activityAdapter.getItem(position)
                if (item != null) {
                    // Image-text messages open their detail page in a web view
                    if (item.isIsImageText && item.title != null && item.imageTextId != null) {
                        // The detail URL is the fixed sys_view path with imageTextId appended, for
                        // example id 42 gives .../sys_view/42.
                        val url = "https://member-api.app.example/api/memberMessage/sys_view/" + item.imageTextId
                        WebViewActivity.launch(
                            context!!,
                            item.title ?: "详情",
                            url
                        )
                    }
                }

            }
        })
    }

    companion object {
        const val TAG = "ActivityMessageFragment"

    }

}
