/*
 * Counts down the resend delay for an SMS code on a TextView. Each tick disables the view and
 * shows the seconds left; on finish it re-enables the view, sets its text color and posts
 * EventCode.NUM_COUNT on EventBus.
 */
package com.dralavex.smart.parking.utils

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.bean.EventMessageBO
import org.greenrobot.eventbus.EventBus

/**
 * @description 短信验证码倒计时
 */

class VerifyCodeCountDown(millisInFuture: Long, private val mTextView: TextView) :
    CountDownTimer(millisInFuture, 1000) {
    var isRunning = false

    override fun onTick(millisUntilFinished: Long) {
        isRunning = true
        mTextView.isEnabled = false
        // Integer division truncates, so 59500 ms left shows 59, and under 1000 ms left shows the
        // plain label.
        val seconds = millisUntilFinished / 1000
        mTextView.text = if (seconds > 0) {
            "重新发送($seconds)"
        } else {
            "重新发送"
        }
        // Saves the countdown's wall-clock end time in milliseconds under KEY_VERIFY_CODE_TIME,
        // and rewrites it on every tick.
        SPUtils.getInstance().put("KEY_VERIFY_CODE_TIME", System.currentTimeMillis() + millisUntilFinished)
    }

    override fun onFinish() {
        isRunning = false
        mTextView.setTextColor(Color.parseColor("#FF4100"))
        mTextView.isEnabled = true

        var messageEvent=EventMessageBO(EventCode.NUM_COUNT,"success")
        EventBus.getDefault().post(messageEvent)
    }

}
