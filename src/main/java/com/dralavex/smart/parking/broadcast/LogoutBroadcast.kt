/*
 * Listens for broadcasts, logs each one, and only for the single action string matched in
 * onReceive calls BroadcastUtils.clearUser.
 */
package com.dralavex.smart.parking.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.dralavex.smart.parking.utils.BroadcastUtils

class LogoutBroadcast : BroadcastReceiver() {

    companion object {
        const val TAG = "LogoutBroadcast"
    }


    /**
     * 接收退出广播，清除登录用户
     * @param context 上下文
     * @param intent 意图
     */
    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "onReceive")
        // Any other action falls through the when with no effect beyond the log line.
        when(intent.action){
            "vc.thinker.bull.intent.LOGOUT" -> {
                BroadcastUtils.clearUser()
            }
        }
    }
}
