/*
 * Background thread that sends the handler a message with what = 1 about once a second. After
 * setClose, the loop ends once the current one-second sleep is over.
 */
package com.dralavex.smart.parking.utils

import android.os.Handler
import android.os.Message

/**
 * 描述：秒钟控制循环
 */
class TimeThread(myHandler: Handler) : Thread() {

    var mHandler: Handler? = myHandler
    var runHandler = true   //运行
    override fun run() {
        while (runHandler) {
            val msg = Message()
            msg.what = 1
            mHandler?.sendMessage(msg)
            sleep(1000)
        }
    }

    fun setClose() {
        runHandler = false
    }
}
