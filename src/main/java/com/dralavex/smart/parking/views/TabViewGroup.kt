package com.dralavex.smart.parking.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/** A row of tabs (its child views): a tapped tab becomes the selected one and is reported. */
class TabViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: ((View) -> Unit)? = null

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        child.setOnClickListener { selectTab(it.id) }
    }

    fun setOnTabSelectedListener(listener: (View) -> Unit) {
        this.listener = listener
    }

    /** Selects the tab of that id (the others are unselected) and tells the listener. */
    fun selectTab(id: Int) {
        var tab: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.isSelected = child.id == id
            if (child.id == id) tab = child
        }
        tab?.let { listener?.invoke(it) }
    }
}
