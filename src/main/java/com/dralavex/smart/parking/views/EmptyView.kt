package com.dralavex.smart.parking.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** Shown in place of an empty list: its children from the layout, or else the text "暂无数据". */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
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
