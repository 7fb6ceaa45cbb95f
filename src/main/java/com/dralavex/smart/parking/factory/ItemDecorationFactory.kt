package com.dralavex.smart.parking.factory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

/** The list dividers and gaps the screens use; sizes are read from the list's resources when drawn. */
object ItemDecorationFactory {
    private const val LINE_COLOR = 0xFFE5E5E5.toInt()

    /** A line of the given height between items, full width. */
    @JvmStatic
    fun createVertical(@DimenRes heightRes: Int): RecyclerView.ItemDecoration =
            Divider({ it.resources.getDimensionPixelSize(heightRes) }, 0f)

    /** A one-pixel line between items, indented 15dp from the left. */
    @JvmStatic
    fun createMarginLeft(): RecyclerView.ItemDecoration = Divider({ 1 }, 15f)

    /** A 10dp gap above every item, no line. */
    @JvmStatic
    fun createOnlyMarginTop(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = (parent.resources.displayMetrics.density * 10).toInt()
        }
    }

    private class Divider(private val height: (View) -> Int, private val marginLeftDp: Float) : RecyclerView.ItemDecoration() {
        private val paint = Paint().apply { color = LINE_COLOR }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) > 0) outRect.top = height(parent)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val h = height(parent)
            val left = parent.paddingLeft + parent.resources.displayMetrics.density * marginLeftDp
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (parent.getChildAdapterPosition(child) <= 0) continue
                val top = child.top - h.toFloat()
                c.drawRect(left, top, (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
            }
        }
    }
}
