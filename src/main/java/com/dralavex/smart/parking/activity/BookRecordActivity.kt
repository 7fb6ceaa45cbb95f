/*
 * Shows the signed-in user's booking records as a paged list, and opens the detail screen for a
 * tapped record. onCreate checks login, gets BookRecordViewModel, builds the list and starts a
 * refresh. PageKnife ties the view model's bookRecordList to the adapter, refresh layout and empty
 * view, and calls loadMore to fetch each further page.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.BookRecordAdapter
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.PageActivity
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.BookRecordViewModel
import kotlinx.android.synthetic.main.activity_book_record.*

class BookRecordActivity : PageActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, BookRecordActivity::class.java))
        }
    }

    private lateinit var bookRecordAdapter: BookRecordAdapter
    private lateinit var viewModel: BookRecordViewModel

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    // The next page is keyed by the last shown item's createTime in epoch milliseconds, not by an
    // offset.
    private fun loadMore(lastItem: ApiBookRecordBO) {
        viewModel.loadMore(lastItem.createTime.time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_record)
        // When the user is not logged in, onCreate returns before the view model and list are set
        // up.
        if (!assertLogin()) return
        // This must run before initView, because binding the page data reads
        // viewModel.bookRecordList.
        viewModel = initViewModel(BookRecordViewModel::class.java)

        initView()
        startRefresh()
    }

    private fun initView() {
        bookRecordAdapter = BookRecordAdapter()
        recycler_view.vertical()
        recycler_view.adapter = bookRecordAdapter

        bookRecordAdapter.setOnItemClickListener { _, _, i ->
            bookRecordAdapter.getItem(i)?.let {
                BookRecordDetailActivity.launch(this, it.id!!)
            }
        }
        PageKnife.bindPageData(this, viewModel.bookRecordList, bookRecordAdapter, recycler_view,
                refresh_layout, empty_view, ::loadMore)
    }
}
