/*
 * Shows the installed version name with a V prefix and loads the about-us info through the view
 * model. Its LiveData updates the app bar and, on success, sets the service phone text. Tapping
 * the phone opens the dialer.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import com.blankj.utilcode.util.PhoneUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.viewmodel.AboutUsViewModel
import kotlinx.android.synthetic.main.activity_about_us.*

/** 关于我们: the app version and the service phone, which dials when tapped. */
class AboutUsActivity : BaseActivity() {

    private lateinit var viewModel: AboutUsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        viewModel = initViewModel(AboutUsViewModel::class.java)
        tv_version.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName
        viewModel.aboutUs.observe(this, Observer {
            invokeAppbar(it)
            if (it?.status == Status.SUCCESS) tv_service_phone.text = it.data?.servicePhone
        })
        tv_service_phone.antiQuickClick {
            // The text stays blank until the load succeeds, so taps before that do nothing.
            if (it.text.isNotBlank()) PhoneUtils.dial(it.text.toString())
        }
        viewModel.loadAboutUs()
    }
}
