/*
 * Shows a launch screen for LAUNCH_DELAY milliseconds while the launch advert and the branch id
 * load, then opens the guide or the main screen and finishes. onCreate starts both loads and posts
 * next() on the handler. The advert image loads only once data arrives, so a slow or failed load
 * leaves the view empty. onDestroy clears the handler so next() never runs after the screen is
 * gone.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.viewmodel.LaunchViewModel
import com.dralavex.smart.parking.viewmodel.SplashViewModel
import kotlinx.android.synthetic.main.activity_launch.*

private const val LAUNCH_DELAY = 1500L

/**
 * 启动页: shows the cached launch advert, then the guide on the first launch, else the main screen.
 */
class LaunchActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        val launchViewModel = ViewModelProviders.of(this).get(LaunchViewModel::class.java)
        launchViewModel.advert.observe(this, Observer { resource ->
            resource?.data?.let { Glide.with(this).load(it.imageUrl).into(iv_advert) }
        })
        launchViewModel.loadLaunchAdvert()
        ViewModelProviders.of(this).get(SplashViewModel::class.java).loadBranchId()
        handler.postDelayed({ next() }, LAUNCH_DELAY)
    }

    private fun next() {
        // A missing key reads as true, so a fresh install goes to SplashActivity; otherwise
        // MainActivity opens with 0.
        if (SPUtils.getInstance().getBoolean("KEY_IS_FIRST_LAUNCH", true)) {
            startActivity(Intent(this, SplashActivity::class.java))
        } else {
            MainActivity.launch(this, 0)
        }
        // Runs on both branches, so back never returns to this screen.
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
