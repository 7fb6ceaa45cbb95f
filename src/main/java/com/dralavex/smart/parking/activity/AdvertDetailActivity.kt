/*
 * Shows a web page in a WebView under a title bar, with both the title and the URL read from the
 * extras that launch writes. JavaScript is enabled, and the chrome and view clients are set before
 * loading. Because a WebViewClient is set, navigation stays inside this WebView.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity

import kotlinx.android.synthetic.main.activity_webview.*

class AdvertDetailActivity : BaseActivity() {
    private lateinit var title: String
    private lateinit var url: String

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_URL = "EXTRA_URL"
        /**
         * Writes title and url into the extras that onCreate reads back.
         */
        fun launch(context: Context, title: String, url: String, launchMain: Boolean = false) {
            val intent = Intent(context, AdvertDetailActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // A missing title extra falls back to a fixed default title string.
        title = intent.getStringExtra(EXTRA_TITLE) ?: "详情"
        url = intent.getStringExtra(EXTRA_URL)
        appbar.setAppbarTitle(title)
        sys_web_view.settings.javaScriptEnabled = true
        sys_web_view.webChromeClient = WebChromeClient()
        sys_web_view.webViewClient = object : WebViewClient(){

        }
        sys_web_view.loadUrl(url)


    }
}
