// Stand-in for the WeChat sign-in and share helper (WeChat is not installed): login() posts a WxUserInfo with no user on EventBus; share() does nothing.
package com.dralavex.wxlib

import android.graphics.Bitmap
import org.greenrobot.eventbus.EventBus

object WxObject {
    fun login() {
        EventBus.getDefault().post(WxUserInfo())
    }

    /** type 0 = chat, 1 = timeline. */
    fun share(title: String?, description: String?, url: String?, type: Int, thumb: Bitmap?) {
    }
}
