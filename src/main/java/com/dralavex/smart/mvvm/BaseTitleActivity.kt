package com.dralavex.smart.mvvm

import android.arch.lifecycle.ViewModel
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import com.dralavex.smart.parking.R
import com.yizisu.basemvvm.view.LoadingViewSwitcher

/**
 * A screen with a title bar (back and title) over its content, which sits in a pull-to-refresh
 * layout: [onRefresh] loads, and the screen starts refreshing once created.
 */
abstract class BaseTitleActivity<VM : ViewModel?> : BaseActivity<VM>(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
        private set
    private lateinit var loadingSwitcher: LoadingViewSwitcher

    /** Sets the title on titleTextView and returns the content layout. */
    abstract fun getLayoutRes(titleTextView: TextView): Int

    final override fun getLayoutResOrView(): Any? {
        val root = layoutInflater.inflate(R.layout.mvvm_activity_title, null)
        root.findViewById<View>(R.id.mvvm_title_back)!!.setOnClickListener { onBackPressed() }
        swipeRefreshLayout = root.findViewById(R.id.mvvm_swipe_refresh)!!
        swipeRefreshLayout.setOnRefreshListener(this)
        loadingSwitcher = root.findViewById(R.id.mvvm_loading_switcher)!!
        layoutInflater.inflate(getLayoutRes(root.findViewById(R.id.mvvm_title_tv)!!), loadingSwitcher, true)
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startRefresh()
    }

    /** Shows the refresh indicator and calls [onRefresh]. */
    fun startRefresh() {
        swipeRefreshLayout.isRefreshing = true
        onRefresh()
    }

    /** Ends the refresh indicator and shows the given view of the content area. */
    fun stopRefresh(viewType: LoadingViewSwitcher.ViewType = LoadingViewSwitcher.ViewType.ContentView) {
        swipeRefreshLayout.isRefreshing = false
        loadingSwitcher.showView(viewType)
    }
}
