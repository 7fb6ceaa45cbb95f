/*
 * Shows the member's notice messages as a paged list with pull-to-refresh. onCreate gets
 * NoticeMessageViewModel. onViewCreated then sets up the RecyclerView and hands the view model's
 * noticeList, the adapter, the list, the refresh layout and the empty view to PageKnife. It starts
 * a refresh last. Reloads go through viewModel.refresh, and further pages go through loadMore.
 */
package com.dralavex.smart.parking.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.NoticeMessageAdapter
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.NoticeMessageViewModel
import kotlinx.android.synthetic.main.fragment_message.*

class NoticeMessageFragment : RefreshFragment() {

    private val messageAdapter = NoticeMessageAdapter()

    private lateinit var viewModel: NoticeMessageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it and its noticeList outlive view
        // recreation. It is created here, before any view code reads it.
        viewModel = ViewModelProviders.of(this).get(NoticeMessageViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        initEvent()

        // This runs after the adapter is attached and PageKnife is bound, so the first load has a
        // list to fill.
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    private fun loadMore(item: ApiMemberMessageBO) {
        // The item's send time, in milliseconds since the epoch, is the paging cursor given to the
        // view model.
        viewModel.loadMore(item.sendTime.time)
    }

    private fun initEvent() {
        PageKnife.bindPageData(
                this,
                viewModel.noticeList,
                messageAdapter,
                recycler_view,
                refresh_layout,
                empty_view,
                ::loadMore
        )
    }

    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = messageAdapter
        recycler_view.addItemDecoration(ItemDecorationFactory.createVertical(R.dimen.dp_1))

        // A swipe calls the view model directly instead of going through onRefreshStart.
        refresh_layout.setOnRefreshListener {
            viewModel.refresh()
        }
    }

    companion object {
        const val TAG = "NoticeMessageFragment"
    }
}
