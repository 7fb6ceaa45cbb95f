package com.dralavex.smart.parking.utils

import android.content.res.Resources

object PixelUtils {
    /** dp in pixels of this device's screen. */
    @JvmStatic
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
