// Stand-in for basemvvm's tryError: runs a block, logs what it throws and returns null then.
package com.yizisu.basemvvm.utils

import android.util.Log

inline fun <T> tryError(block: () -> T): T? = try {
    block()
} catch (e: Throwable) {
    Log.w("tryError", e)
    null
}
