/*
 * Shows the parking app's settings screen. Its rows open the feedback, guide list and about
 * screens, a row clears the cache, and a switch stores a car-voice preference in SPUtils. Logout
 * goes through SettingViewModel, and its resource states drive the app bar progress and the logout
 * button. onCreate checks login before creating the view model, then calls initView (restores the
 * stored values) and then initEvent (attaches the observers and the switch listener).
 */
package com.dralavex.smart.parking.activity

import android.content.Intent
import android.os.Bundle
import android.arch.lifecycle.Observer
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.account.LoginActivity
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.BroadcastUtils
import com.dralavex.smart.parking.utils.clearcache.ClearCacheUtils
import com.dralavex.smart.parking.utils.clearcache.DataCleanManager
import com.dralavex.smart.parking.viewmodel.SettingViewModel
import kotlinx.android.synthetic.main.activity_set.*

/**
 * 设置
 * */
class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_advice -> {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
            R.id.rl_guide -> {
                startActivity(Intent(this, GuideListActivity::class.java))
            }
            R.id.aboutUs -> {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
            R.id.rl_clear -> {
                ClearCacheUtils.clearCache(this, object : ClearCacheUtils.OnClearListener {
                    override fun clear() {
                        // The label is set to a fixed zero value after clearing rather than
                        // measured again through DataCleanManager.
                        cache.text = "0KB"
                    }
                })
            }

            R.id.btn_logout -> {
                viewModel.logout()
            }
        }

    }


    private lateinit var viewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        // Returning here leaves viewModel uninitialized and attaches no listeners, so no click can
        // reach viewModel.logout().
        if (!assertLogin()) return
        viewModel = initViewModel(SettingViewModel::class.java)
        initView()
        initEvent()

    }

    private fun initEvent() {
        viewModel.envLogout.observe(this, Observer {
            onEnvLogout(it)
        })
        // This listener is attached only after initView has restored isChecked, so restoring the
        // saved value does not write it back.
        sw_voice.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().put("SP_KEY_SWITCH_CAR_VOICE", isChecked)
        }
    }

    private fun onEnvLogout(it: Resource<Any>?) {
        when (it?.status) {
            // Disabling the button while the request runs stops a second tap from starting another
            // logout.
            Status.LOADING -> {
                this.appbar.showProgress()
                this.btn_logout.isEnabled = false
            }
            Status.SUCCESS -> {
                this.appbar.hideProgress()
                // The broadcast goes out before LoginActivity starts and this screen finishes.
                // Other components therefore hear of the logout even though this activity is gone.
                BroadcastUtils.logout()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            Status.ERROR -> {
                this.appbar.hideProgress()
                // The button is enabled again so the user can retry after a failed logout.
                this.btn_logout.isEnabled = true
            }
            else -> {}
        }
    }


    private fun initView() {
        this.rl_voice.visible()
        this.rl_advice.setOnClickListener(this)
        this.rl_guide.setOnClickListener(this)
        this.aboutUs.setOnClickListener(this)
        this.rl_clear.setOnClickListener(this)
        this.btn_logout.setOnClickListener(this)

        this.sw_voice.isChecked = SPUtils.getInstance().getBoolean("SP_KEY_SWITCH_CAR_VOICE")
        // If the size lookup throws, the trace is printed and the label keeps the text from the
        // layout.
        try {
            this.cache.text = DataCleanManager.getTotalCacheSize(this).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
