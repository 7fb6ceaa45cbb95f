// Stand-in for the zxing library's CaptureActivity (the camera is a device): returns as "codedContent" the code given in its start intent (extra "codedContent") or in the system property parking.qrcode; with neither it returns RESULT_CANCELED.
package com.yzq.zxinglibrary.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = intent?.getStringExtra(CODED_CONTENT) ?: System.getProperty("parking.qrcode")
        if (code.isNullOrEmpty()) setResult(RESULT_CANCELED)
        else setResult(RESULT_OK, Intent().putExtra(CODED_CONTENT, code))
        finish()
    }

    companion object {
        const val CODED_CONTENT = "codedContent"
    }
}
