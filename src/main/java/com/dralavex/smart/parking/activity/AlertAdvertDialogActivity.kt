/*
 * Shows an advert image and, when the user dismisses it, records in shared preferences that the
 * advert has been seen. launch passes the advert id and image URL as extras, and onCreate reads
 * them before initView uses them. Both the content area and the close icon mark the advert read
 * and then finish.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick

import kotlinx.android.synthetic.main.activity_advert_dialog.*

class AlertAdvertDialogActivity : BaseActivity() {
    private lateinit var advertId: String
    private lateinit var imageUrl: String

    companion object {
        const val EXTRA_ADVERT_ID = "EXTRA_ADVERT_ID"
        const val EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL"

        fun launch(context: Context, advertId: String, imageUrl: String) {
            val intent = Intent(context, AlertAdvertDialogActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_URL, imageUrl)
            intent.putExtra(EXTRA_ADVERT_ID, advertId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advert_dialog)
        // The extras must be read before initView, which needs imageUrl for Glide and advertId for
        // the read flag.
        intent.apply {
            advertId = getStringExtra(EXTRA_ADVERT_ID)
            imageUrl = getStringExtra(EXTRA_IMAGE_URL)
        }
        initView()
    }

    private fun initView() {
        // Glide ties the image request to this activity's lifecycle.
        Glide.with(this).load(imageUrl).into(iv_advert)
        // Tapping the content area and tapping the close icon lead to the same outcome, so the
        // flag is stored on either path.
        content_container.antiQuickClick {
            markAdvertRead()
            finish()
        }
        iv_close.antiQuickClick().subscribe {
            markAdvertRead()
            finish()
        }.addTo(getDisposables())
    }

    // The key joins a fixed prefix with advertId, so each advert has its own flag. Writing the
    // same id again just stores true again.
    private fun markAdvertRead() {
        SPUtils.getInstance().put("KEY_ALERT_ADVERT_ID" + advertId, true)
    }
}
