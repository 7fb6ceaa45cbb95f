package com.dralavex.smart.parking.common

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavex.smart.parking.views.EmptyView
import com.dralavex.smart.parking.views.RefreshLayout

/**
 * Binds a paged list to its views: the first page replaces the adapter's data, the next ones are
 * appended; the refresh layout stops on every answer, the empty view shows while the list is empty.
 * Scrolling to the end asks loadMore with the last item, until a page comes back empty.
 */
object PageKnife {
    @JvmStatic
    fun <T> bindPageData(owner: LifecycleOwner, liveData: LiveData<PageResource<List<T>>>, adapter: BaseQuickAdapter<T, *>,
                         recyclerView: RecyclerView, refreshLayout: RefreshLayout, emptyView: EmptyView, loadMore: (T) -> Unit) {
        var loading = false
        var hasMore = true
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0 || loading || !hasMore || view.canScrollVertically(1)) return
                adapter.data.lastOrNull()?.let {
                    loading = true
                    loadMore(it)
                }
            }
        })
        liveData.observe(owner, Observer { page ->
            if (page == null) return@Observer
            loading = page.status == Status.LOADING
            if (loading) return@Observer
            refreshLayout.stop()
            if (page.status == Status.SUCCESS) {
                val list = page.data.orEmpty()
                if (page.isFirst) adapter.setNewData(list.toMutableList()) else adapter.addData(list)
                hasMore = list.isNotEmpty()
            }
            if (adapter.data.isEmpty()) emptyView.empty() else emptyView.hide()
        })
    }
}
