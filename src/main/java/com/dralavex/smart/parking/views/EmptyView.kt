package com.dralavex.smart.parking.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dralavex.smart.parking.R

/**
 * Shown in place of an empty list: its children from the layout, or else the text "暂无数据". It
 * covers what it stands in front of: a page background unless the layout gives one, and it takes the taps.
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        if (background == null) setBackgroundResource(R.color.b_page_bg)
        isClickable = true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount == 0) {
            addView(TextView(context).apply {
                text = "暂无数据"
                setTextColor(Color.GRAY)
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun empty() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
