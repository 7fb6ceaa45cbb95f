// Stand-in for basemvvm's LoadingViewSwitcher: a FrameLayout that shows its own children (content) or a loading, error or empty view in their place.
package com.yizisu.basemvvm.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingViewSwitcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    enum class ViewType { ContentView, LoadingView, ErrorView, EmptyView }

    private val stateViews = mutableMapOf<ViewType, View>()

    fun showView(type: ViewType) {
        val shown = if (type == ViewType.ContentView) null else stateViews.getOrPut(type) { createStateView(type) }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isState = stateViews.containsValue(child)
            child.visibility = when {
                shown == null -> if (isState) View.GONE else View.VISIBLE
                child === shown -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    private fun createStateView(type: ViewType): View {
        val view = if (type == ViewType.LoadingView) ProgressBar(context) else TextView(context).apply {
            text = if (type == ViewType.ErrorView) "加载失败" else "暂无数据"
        }
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return view
    }
}
