/*
 * A SwipeRefreshLayout whose spinner takes the primary colour from construction on; start and stop
 * show or hide the spinner from code, and setting isRefreshing this way does not call the refresh
 * listener.
 */
package com.dralavex.smart.parking.views

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import com.dralavex.smart.parking.R

/** The app's pull-to-refresh layout, in the primary colour. */
open class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    init {
        setColorSchemeResources(R.color.colorPrimary)
    }

    fun start() {
        isRefreshing = true
    }

    fun stop() {
        isRefreshing = false
    }
}
