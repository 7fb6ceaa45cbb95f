// Stand-in for basemvvm's textFrom(view, text): the two-argument form of TextView.textFrom.
package com.yizisu.basemvvm.utils

import android.widget.TextView

fun textFrom(view: TextView, text: Any?) = view.textFrom(text)
