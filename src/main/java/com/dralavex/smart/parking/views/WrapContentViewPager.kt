/*
 * Makes a ViewPager take the height of its tallest child. Each child is measured with the given
 * width and an unspecified height. The largest measured height is then passed to the base measure
 * as an exact height.
 */
package com.dralavex.smart.parking.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class WrapContentViewPager(context: Context, attrs: AttributeSet? = null): ViewPager(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var spec = heightMeasureSpec
        var height = 0
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            val wrapContent = MeasureSpec.makeMeasureSpec(
                MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED
            )
            v.measure(widthMeasureSpec, wrapContent)
            val h = v.measuredHeight
            if (h > height) {
                height = h
            }
        }
        // With no children, or when every child measures zero, the incoming height spec is passed
        // on unchanged.
        if (height != 0) {
            spec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, spec)
    }
}
