/*
 * Shows the booking failure screen, inflating only its layout on top of the shared base activity
 * setup.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity

class BookParkFailureActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_park_failure)
    }
}
