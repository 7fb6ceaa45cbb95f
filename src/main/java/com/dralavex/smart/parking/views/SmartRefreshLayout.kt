package com.dralavex.smart.parking.views

import android.content.Context
import android.util.AttributeSet

/** The refresh layout the list screens declare; it is a [RefreshLayout]. */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RefreshLayout(context, attrs)
