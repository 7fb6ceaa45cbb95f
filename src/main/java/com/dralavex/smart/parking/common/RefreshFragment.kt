package com.dralavex.smart.parking.common

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.dralavex.smart.parking.R

/** A fragment whose view holds a refresh layout (id refresh_layout): pulling it calls [onRefreshStart]. */
open class RefreshFragment : BaseFragment() {
    private val refreshLayout: SwipeRefreshLayout?
        get() = view?.findViewById(R.id.refresh_layout)

    private var refreshed = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout?.setOnRefreshListener { onRefreshStart() }
        // A list added and shown for the first time loads once, unless its own code or its
        // parent has already started a load by then.
        view.post { if (!refreshed && !isHidden) startRefresh() }
    }

    /** Loads the data; the pull gesture and [startRefresh] call it. */
    open fun onRefreshStart() {}

    /** Shows the refresh indicator and loads. */
    fun startRefresh() {
        refreshed = true
        refreshLayout?.isRefreshing = true
        onRefreshStart()
    }
}
