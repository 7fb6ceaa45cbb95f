/*
 * Screen shown after an authentication succeeds, showing the front and back images carried by an
 * ApiCarManageBO. start posts the item on MessageBus and then navigates here, and onMessageBus
 * loads both images from it. initUi and initData only end the refresh state and show the content
 * view, and onRefresh is empty, so this screen loads no data itself.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.dralavex.smart.mvvm.BaseTitleActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.viewmodel.CarManageViewModel
import com.yizisu.basemvvm.mvvm.mvvm_helper.MessageBus
import com.yizisu.basemvvm.utils.navigateTo
import com.yizisu.basemvvm.utils.setImageFromNet
import com.yizisu.basemvvm.utils.textFrom
import com.yizisu.basemvvm.view.LoadingViewSwitcher
import kotlinx.android.synthetic.main.activity_auth_success.*

class AuthSuccessActivity : BaseTitleActivity<CarManageViewModel>() {

    override fun initViewModel() {

    }

    override fun getLayoutRes(titleTextView: TextView): Int {
        titleTextView.textFrom("认证成功")
        return R.layout.activity_auth_success
    }

    override fun initUi(savedInstanceState: Bundle?) {
        // Deferred with post so stopRefresh runs on a later pass of the main thread's queue rather
        // than inside initUi.
        swipeRefreshLayout.post {
            stopRefresh()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        stopRefresh(LoadingViewSwitcher.ViewType.ContentView)
    }

    override fun onRefresh() {

    }

    override fun onMessageBus(event: Any?, code: Int) {
        super.onMessageBus(event, code)
        if (event is ApiCarManageBO) {
            iv_back.setImageFromNet(event.driveBackImage)
            iv_font.setImageFromNet(event.driveImage)
        }
    }

    companion object {
        fun start(activity: AppCompatActivity?, item: ApiCarManageBO) {
            // onMessageBus checks only the payload type, not this code.
            MessageBus.postLastValue(-101, item)
            activity?.navigateTo(AuthSuccessActivity::class.java)

        }
    }
}
