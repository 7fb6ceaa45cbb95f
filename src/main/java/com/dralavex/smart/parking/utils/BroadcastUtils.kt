/*
 * Ends the user session. logout sends a broadcast with a fixed action to LogoutBroadcast and then
 * clears local state, which clearUser does by blanking the stored token, posting an EventBus
 * message and saving null user info.
 */
package com.dralavex.smart.parking.utils

import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.app.App
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.broadcast.LogoutBroadcast
import org.greenrobot.eventbus.EventBus

object BroadcastUtils {

    private val context
        get() = App.mContext


    /**
     * 发送退出通知
     */
    fun logout() {
        val intent = Intent(context, LogoutBroadcast::class.java)
        intent.action = "vc.thinker.bull.intent.LOGOUT"
        context.sendBroadcast(intent)
        clearUser()
    }

    /**
     * 清除用户信息
     */
    fun clearUser() {
        SPUtils.getInstance().put(ProUtils.KEY_TOKEN, "")

        EventBus.getDefault().post(EventMessageBO(9527, null))
        ProUtils.saveUserInfo(null)
    }
}
