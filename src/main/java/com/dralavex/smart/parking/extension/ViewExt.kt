/*
 * Extension helpers that set a view's visibility to visible, gone or invisible.
 */
package com.dralavex.smart.parking.extension

import android.view.View

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}
