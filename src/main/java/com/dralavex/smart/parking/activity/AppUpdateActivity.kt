/*
 * Shows an available app version and its release note, and lets the user dismiss it or start
 * downloading the new package. Callers go through launch, which packs three strings into intent
 * extras that onCreate reads back before initView wires the buttons. The update button hands
 * control to UpdateClickConsumer, which reads downloadUrl from this activity. Each click
 * subscription is added to the base activity's disposables.
 */
package com.dralavex.smart.parking.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.mvvm.util.Pgy
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import kotlinx.android.synthetic.main.activity_app_update.*

class AppUpdateActivity : BaseActivity() {

    companion object {
        const val EXTRA_VERSION_NAME = "EXTRA_VERSION_NAME"
        const val EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL"
        const val EXTRA_RELEASE_NOTE = "EXTRA_RELEASE_NOTE"
        fun launch(context: Context, versionName: String, downloadUrl: String, releaseNote: String) {
            val intent = Intent(context, AppUpdateActivity::class.java)
            intent.putExtra(EXTRA_VERSION_NAME, versionName)
            intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
            intent.putExtra(EXTRA_RELEASE_NOTE, releaseNote)
            context.startActivity(intent)
        }
    }


    private lateinit var versionName: String
    // Not private because UpdateClickConsumer reads it when the update button is tapped.
    lateinit var downloadUrl: String
    private lateinit var releaseNote: String

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_update)
        intent.let {
            versionName = it.getStringExtra(EXTRA_VERSION_NAME)
            downloadUrl = it.getStringExtra(EXTRA_DOWNLOAD_URL)
            releaseNote = it.getStringExtra(EXTRA_RELEASE_NOTE)
            // initView runs only after all three fields are assigned, since it reads versionName
            // and releaseNote.
            initView()
        }
    }


    private fun initView() {
        tv_version.text = "V$versionName"
        tv_message.text = releaseNote

        // Cancel and the close icon both just finish the screen.
        tv_cancel.antiQuickClick().subscribe { finish() }.addTo(getDisposables())

        tv_update.antiQuickClick().subscribe(UpdateClickConsumer(this)).addTo(getDisposables())

        iv_close.antiQuickClick().subscribe { finish() }.addTo(getDisposables())
    }

    override fun onDestroy() {
        Pgy.downloadApk(null, null)
        super.onDestroy()

    }
}
