/*
 * Shows a share screen that, after a login check, asks ShareViewModel to load a share
 * configuration and routes the result to onRefreshUI. Once a non-null config arrives, it is kept
 * in shareConfig and the content container is shown. The two share views then build a link from
 * that config and pass title, content, link, a type of 0 or 1 and the launcher icon to
 * WxObject.share. Taps before a config has arrived do nothing.
 */
package com.dralavex.smart.parking.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiShareConfigBO
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.ShareViewModel
import com.dralavex.wxlib.WxObject
import kotlinx.android.synthetic.main.activity_share.*

class ShareActivity : RefreshActivity() {
    private lateinit var viewModel: ShareViewModel
    private var shareConfig:ApiShareConfigBO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // When assertLogin returns false, onCreate stops here, so the lateinit viewModel is never
        // assigned and no views are wired.
        if (!assertLogin(this)) {
            return
        }
        viewModel = initViewModel(ShareViewModel::class.java)

        initView()
        initEvent()

        viewModel.loadShareConfig()
    }

    private fun initEvent() {
        // This is registered in onCreate before loadShareConfig is called.
        bindRefreshData(viewModel.shareConfig,::onRefreshUI)
    }

    private fun initView() {
        // tv_scene_session passes type 0 and tv_scene_timeline passes type 1; both subscriptions
        // are added to disposables.
        tv_scene_session
                .antiQuickClick()
                .subscribe {share(0)}
                .addTo(disposables)
        tv_scene_timeline.antiQuickClick()
                .subscribe {share(1)}
                .addTo(disposables)

        tv_share_rule.antiQuickClick {
            WebViewActivity.launch(this,"分享规则","https://member-api.parking.example/api/guide_detail_app?id=3")
        }
    }

    private fun onRefreshUI(data: ApiShareConfigBO?) {
        // A null result keeps the container's current visibility and any earlier shareConfig.
        if (data != null) {
            content_container.visible()
            tv_coupon_amount.text = data.couponName
            tv_brief.text = data.shareTitle
            shareConfig = data
        }
    }

    private fun share(type: Int) {
        shareConfig?.let {
            val userInfo = ProUtils.getUserInfo()
            // Logged-in users get their uid and invite code appended to the shared link
            val url = if (userInfo != null) "${it.shareUrl}?uid=${userInfo.uid}&inviteCode=${userInfo.inviteCode}" else it.shareUrl
            // The launcher bitmap is decoded from resources again on every share tap.
            WxObject.share(it.shareTitle, it.shareContent, url,type,BitmapFactory.decodeResource(resources,R.drawable.ic_launcher))
        }
    }
}
