/*
 * Writes a message to the Android log at error level under a tag.
 */
package com.dralavex.smart.parking.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
