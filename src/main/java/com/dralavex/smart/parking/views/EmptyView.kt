package com.dralavex.smart.parking.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun empty() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
