/*
 * Shows the order appeal layout; the screen does nothing beyond inflating it.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dralavex.smart.parking.R

class OrderAppealActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_appeal)
    }
}
