package com.solbevex.member.bull.android_bull_member.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.blankj.utilcode.util.SPUtils
import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.common.BaseActivity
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
        fun launch(context: Context, title: String, url: String, needToken: Boolean = false, needBaseUrl: Boolean = false) {
            val starter = Intent(context, WebViewActivity::class.java)
            starter.putExtra(EXTRA_TITLE, title)
            starter.putExtra(EXTRA_VIEW_URL, url)
            starter.putExtra(EXTRA_NEED_TOKEN, needToken)
            starter.putExtra(EXTRA_NEED_BASE_URL, needBaseUrl)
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

        this.title = intent.getStringExtra(EXTRA_TITLE) ?: "详情"

        this.viewUrl = intent.getStringExtra(EXTRA_VIEW_URL)
        
        // A missing extra defaults to true, while launch() always puts an explicit value that
        // defaults to false.
        this.isNeedToken = intent.getBooleanExtra(EXTRA_NEED_TOKEN, true)
        
        this.isNeedBaseUrl = intent.getBooleanExtra(EXTRA_NEED_BASE_URL, true)
        //設置標題
        this.appbar.setAppbarTitle(this.title)
        val webSettings = sys_web_view.settings
        webSettings.javaScriptEnabled = true
        val baseUrl = "https://member-api.example"
        val loadUrl = if (isNeedBaseUrl) {
            baseUrl + (if (this.viewUrl.startsWith("/")) this.viewUrl else "/" + this.viewUrl)
        } else {
            this.viewUrl
        }
        val token = HashMap<String, String>()
        // The Authorization header is attached only when the final URL is on the base host, so an
        // absolute URL elsewhere is loaded without it.
        if (isNeedToken && isBaseHost(loadUrl, baseUrl)) {
            token["Authorization"] = "Bearer " + SPUtils.getInstance().getString("RADISHSAAS_IS_BIND")
        }
        sys_web_view.webChromeClient = WebChromeClient()
        sys_web_view.webViewClient = object : WebViewClient() {}

        //設置web内容
        sys_web_view.loadUrl(loadUrl, token)
    }

    // Scheme and host are compared case-insensitively; the port must match exactly, and a URL with
    // no explicit port gives -1.
    private fun isBaseHost(url: String, baseUrl: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return base.scheme.equals(target.scheme, ignoreCase = true)
                && base.host != null
                && base.host.equals(target.host, ignoreCase = true)
                && base.port == target.port
    }
}
