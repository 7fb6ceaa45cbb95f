package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.ApiClient
import com.dralavex.smart.parking.common.BaseActivity
import kotlinx.android.synthetic.main.activity_show_pdf.*

/** Shows an issued invoice's file in a WebView; a relative address is taken under the API base. */
class ShowPdfActivity : BaseActivity() {
    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        fun statr(context: Context, url: String) {
            context.startActivity(Intent(context, ShowPdfActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_pdf)
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(if (url.contains("://")) url else ApiClient.baseUrl.trimEnd('/') + "/" + url.trimStart('/'))
    }
}
