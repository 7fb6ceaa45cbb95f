// Stand-in for basemvvm's view helpers: visibility shortcuts, text setting and network images (through Glide).
package com.yizisu.basemvvm.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Shows text (a CharSequence as is, anything else by toString, null as empty). */
fun TextView.textFrom(text: Any?) {
    setText(text as? CharSequence ?: text?.toString() ?: "")
}

fun ImageView.setImageFromNet(url: String?) {
    Glide.with(this).load(url).into(this)
}
