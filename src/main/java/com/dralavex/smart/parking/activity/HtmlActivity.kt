/*
 * Shows a title and an HTML body passed in through intent extras, with fixed fallback text when
 * either extra is missing. The HTML is turned into styled text in a TextView, not loaded into a
 * web view.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.text.Html
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import android.content.Context
import android.content.Intent
import kotlinx.android.synthetic.main.activity_html.*

class HtmlActivity : BaseActivity() {

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT"

        fun launch(context: Context, title: String, html: String) {
            val intent = Intent(context, HtmlActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_HTML_CONTENT, html)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        initView()
    }

    private fun initView() {
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "详情"
        val htmlContent = intent.getStringExtra(EXTRA_HTML_CONTENT) ?: "<p>暂无内容</p>"
        appbar.setAppbarTitle(title)
        // Html.fromHtml turns the markup into a Spanned for the TextView, so only tags that
        // fromHtml supports are styled.
        tv_html.text = Html.fromHtml(htmlContent)
    }
}
