package com.dralavex.smart.parking.activity

import android.content.Context
import com.dralavex.smart.parking.R

/** Shows an issued invoice's file: the app's web screen opens its address. */
object ShowPdfActivity {
    fun statr(context: Context, url: String) =
        WebViewActivity.launch(context, context.getString(R.string.electronic_invoice), url)
}
