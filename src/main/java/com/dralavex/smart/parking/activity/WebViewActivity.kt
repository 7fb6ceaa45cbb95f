/*
 * Shows a titled page in a WebView with JavaScript enabled. launch builds the intent and flags any
 * URL without "://" as relative, so onCreate puts it under the ApiClient base URL. A bearer token
 * from SPUtils is sent as a header only when the final URL has the same scheme, host and port as
 * that base.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.ApiClient
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.utils.ProUtils
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * webview
 * */
class WebViewActivity : BaseActivity() {
    companion object {
        const val EXTRA_TITLE = "TITLE"
        const val EXTRA_VIEW_URL = "VIEWURL"
        const val EXTRA_NEED_TOKEN = "NEEDTOKEN"
        const val EXTRA_NEED_BASE_URL = "NEEDBASEURL"
        const val EXTRA_TRANSPARENT = "TRANSPARENT"
        /** A relative [url] is loaded under the API base; [isShare] offers no share here. */
        fun launch(context: Context, title: String, url: String, @Suppress("UNUSED_PARAMETER") isShare: Boolean = false, isTransparent: Boolean = false) {
            val starter = Intent(context, WebViewActivity::class.java)
            starter.putExtra(EXTRA_TITLE, title)
            starter.putExtra(EXTRA_VIEW_URL, url)
            // For example, "park/info" gives true and is joined to the base, while any URL
            // containing "://" gives false and is loaded unchanged.
            starter.putExtra(EXTRA_NEED_BASE_URL, !url.contains("://"))
            starter.putExtra(EXTRA_TRANSPARENT, isTransparent)
            context.startActivity(starter)
        }
    }

    private lateinit var title: String
    private lateinit var viewUrl: String
    private var isNeedToken: Boolean = true
    private var isNeedBaseUrl: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // A missing title extra falls back to a default label.
        this.title = intent.getStringExtra(EXTRA_TITLE) ?: "详情"

        this.viewUrl = intent.getStringExtra(EXTRA_VIEW_URL)
        
        // A missing extra defaults to true: the token goes only to the base host (isBaseHost).
        this.isNeedToken = intent.getBooleanExtra(EXTRA_NEED_TOKEN, true)
        
        this.isNeedBaseUrl = intent.getBooleanExtra(EXTRA_NEED_BASE_URL, true)
        //設置標題
        this.appbar.setAppbarTitle(this.title)
        val webSettings = sys_web_view.settings
        webSettings.javaScriptEnabled = true
        val baseUrl = ApiClient.baseUrl.trimEnd('/')
        // Only a launch with isTransparent set clears the background. Otherwise the WebView keeps
        // its default background.
        if (intent.getBooleanExtra(EXTRA_TRANSPARENT, false)) sys_web_view.setBackgroundColor(Color.TRANSPARENT)
        val loadUrl = if (isNeedBaseUrl) {
            baseUrl + (if (this.viewUrl.startsWith("/")) this.viewUrl else "/" + this.viewUrl)
        } else {
            this.viewUrl
        }
        // The map stays empty when no token applies. Headers passed to loadUrl go only with this
        // first request, not with later navigation.
        val token = HashMap<String, String>()
        if (isNeedToken && isBaseHost(loadUrl, baseUrl)) {
            token["Authorization"] = "Bearer " + SPUtils.getInstance().getString(ProUtils.KEY_TOKEN)
        }
        sys_web_view.webChromeClient = WebChromeClient()
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        sys_web_view.webViewClient = object : WebViewClient() {}

        //設置web内容
        sys_web_view.loadUrl(loadUrl, token)
    }

    // Compares scheme and host without regard to case, and compares port exactly. A URL with no
    // port parses to -1, so a base without a port and a target with ":443" do not match. A base
    // with no host never matches.
    private fun isBaseHost(url: String, baseUrl: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return base.scheme.equals(target.scheme, ignoreCase = true)
                && base.host != null
                && base.host.equals(target.host, ignoreCase = true)
                && base.port == target.port
    }
}
