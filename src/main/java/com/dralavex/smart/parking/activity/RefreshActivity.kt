package com.dralavex.smart.parking.activity

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.support.v4.widget.SwipeRefreshLayout
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.toastError

/** A screen whose layout holds a refresh layout (id refresh_layout): pulling it calls [onRefreshStart]. */
open class RefreshActivity : BaseActivity() {
    private val refreshLayout: SwipeRefreshLayout?
        get() = findViewById(R.id.refresh_layout)

    override fun onContentChanged() {
        super.onContentChanged()
        refreshLayout?.setOnRefreshListener { onRefreshStart() }
    }

    /** Loads the data; the pull gesture and [startRefresh] call it. */
    open fun onRefreshStart() {}

    /** Shows the refresh indicator and loads. */
    fun startRefresh() {
        refreshLayout?.isRefreshing = true
        onRefreshStart()
    }

    /** Ends the refresh on each answer: onData gets the data of a success, an error is toasted. */
    fun <T> bindRefreshData(liveData: LiveData<Resource<T>>, onData: (T?) -> Unit) {
        liveData.observe(this, Observer {
            if (it == null || it.status == Status.LOADING) return@Observer
            refreshLayout?.isRefreshing = false
            if (it.status == Status.SUCCESS) onData(it.data) else toastError(it)
        })
    }
}
