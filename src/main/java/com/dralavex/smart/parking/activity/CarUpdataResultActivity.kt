/*
 * Shows a fixed screen for a car whose authentication is still in progress; the return text and
 * the close image both finish it.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralavex.smart.parking.R

//认证中  车辆信息
class CarUpdataResultActivity : Activity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_up_result)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.txt_return).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
    }

    /**
     * Only those two views use this listener, so any click closes the screen.
     */
    override fun onClick(v: View?) {
        finish()
    }

}
