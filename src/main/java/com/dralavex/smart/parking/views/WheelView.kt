/*
 * A ScrollView with one vertical column of TextViews: offset blank rows, the items, then offset
 * blank rows, so the first and last items can reach the middle. setItems measures one row and
 * onMeasure fixes the height to 2 × offset + 1 rows. Every scroll recolours the middle row; on
 * finger up a runnable polls scrollY every 50 ms until it stops, then snaps to the nearest item
 * and reports it. setOffset must come before setItems, which builds the blanks.
 */
package com.dralavex.smart.parking.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical picker of text items: [setOffset] items show above and below the selected one in the
 * middle; after a scroll it settles on the nearest item and tells the listener.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    open class OnWheelViewListener {
        /** selectedIndex counts from 0 in the items given to setItems. */
        open fun onSelected(selectedIndex: Int, item: String) {}
    }

    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var items: List<String> = emptyList()
    /**
     * Read by setItems, highlight and onMeasure, so a new value only shows fully after the next
     * setItems.
     */
    private var offset = 1
    private var itemHeight = 0
    private var selectedIndex = 0
    private var listener: OnWheelViewListener? = null
    /**
     * -1 is below any scroll position here, so the first run of settle always sees a change and
     * waits another 50 ms.
     */
    private var lastScrollY = -1
    private val settle = object : Runnable {
        override fun run() {
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
            } else if (itemHeight > 0 && items.isNotEmpty()) {
                // Rounds to the nearest row: itemHeight 40, scrollY 65 gives (65 + 20) / 40 = 2,
                // so item 2, scrolled to 80; scrollY 0 is item 0 because the blanks sit above it.
                selectedIndex = ((scrollY + itemHeight / 2) / itemHeight).coerceIn(0, items.size - 1)
                // The smooth scroll fires onScrollChanged, so the highlight follows the snap.
                smoothScrollTo(0, selectedIndex * itemHeight)
                listener?.onSelected(selectedIndex, items[selectedIndex])
            }
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setItems(list: List<String>) {
        items = ArrayList(list)
        column.removeAllViews()
        // offset blanks at each end; offset 0 gives none.
        val blanks = List(offset) { "" }
        (blanks + items + blanks).forEach {
            column.addView(itemView(it), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        // Only the first row is measured and all rows are taken to be that tall, as each has the
        // same padding and text size on one line.
        column.getChildAt(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        itemHeight = column.getChildAt(0).measuredHeight
        selectedIndex = 0
        // Starts over at item 0 without calling the listener.
        scrollTo(0, 0)
        highlight()
        requestLayout()
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    private fun itemView(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val pad = (resources.displayMetrics.density * 8).toInt()
        setPadding(pad, pad, pad, pad)
    }

    private fun highlight() {
        // Child index is item index plus offset: offset 1 and scrollY 0 give child 1, the first
        // item.
        val middle = if (itemHeight > 0) (scrollY + itemHeight / 2) / itemHeight + offset else offset
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == middle) Color.BLACK else Color.LTGRAY)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (itemHeight > 0) {
            // itemHeight 40 and offset 1 give 120 px, three rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        highlight()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // Restarting the poll with one pending runnable lets settle wait until a fling has
            // stopped.
            lastScrollY = -1
            removeCallbacks(settle)
            postDelayed(settle, 50)
        }
        // super still scrolls and flings.
        return super.onTouchEvent(ev)
    }
}
