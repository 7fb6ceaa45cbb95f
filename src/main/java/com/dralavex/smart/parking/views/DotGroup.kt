package com.dralavex.smart.parking.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.dralavex.smart.parking.R

/** A row of page dots; the checked one is drawn in the primary colour. */
class DotGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** The number of dots; setting it rebuilds them, the first one checked. */
    var count: Int = 0
        set(value) {
            field = value
            removeAllViews()
            val size = (resources.displayMetrics.density * 8).toInt()
            repeat(value) {
                addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            }
            check(0)
        }

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
    }

    /** Checks the dot at position (positions outside the dots check none). */
    fun check(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) ContextCompat.getColor(context, R.color.colorPrimary) else 0xFFCCCCCC.toInt())
            }
        }
    }
}
