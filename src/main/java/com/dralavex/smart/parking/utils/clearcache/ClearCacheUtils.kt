package com.dralavex.smart.parking.utils.clearcache

import android.content.Context
import android.widget.Toast

/** Clears the app's cache folders and tells the listener when done. */
object ClearCacheUtils {

    interface OnClearListener {
        fun clear()
    }

    fun clearCache(context: Context, listener: OnClearListener) {
        DataCleanManager.clearAllCache(context)
        Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show()
        listener.clear()
    }
}
