/*
 * Changes the account's phone. It loads the current user to show the masked current number, sends
 * an SMS code to a validated new number, and submits the phone and code together. On success the
 * stored user info gets the new mobile, a toast shows and the screen closes. The send-code status
 * drives the button and a 60-second countdown, which is cancelled on destroy.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.handleResource
import com.dralavex.smart.parking.extension.isValidPhone
import com.dralavex.smart.parking.extension.maskPhone
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.utils.VerifyCodeCountDown
import com.dralavex.smart.parking.viewmodel.ChangePhoneViewModel
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.toast

/** Moves the account to a new phone, confirmed by an SMS code sent to that phone. */
class ChangePhoneActivity : BaseActivity() {

    private lateinit var viewModel: ChangePhoneViewModel
    private var countDown: VerifyCodeCountDown? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        viewModel = initViewModel(ChangePhoneViewModel::class.java)
        viewModel.userInfo.observe(this, Observer {
            // Shows only the masked form of the current number, and only once the user info has
            // loaded.
            handleResource(it, appbar) { info -> tv_current_phone.text = info?.mobile?.maskPhone() }
        })
        viewModel.envSendVerifyCode.observe(this, Observer { onSendVerifyCode(it) })
        viewModel.envModifyPhone.observe(this, Observer {
            btn_commit.setResource(it)
            handleResource(it, appbar) {
                // Updates the mobile of the locally stored user info from the field text. If no
                // user info is stored, null is passed to saveUserInfo.
                ProUtils.saveUserInfo(ProUtils.getUserInfo()?.apply { mobile = edt_phone.text.toString().trim() })
                toast("手机号修改成功")
                finish()
            }
        })
        // An invalid new phone only marks the field with an error; no code is sent.
        tv_send_verify_code.antiQuickClick { viewModel.getVerifyCode(validPhone() ?: return@antiQuickClick) }
        btn_commit.antiQuickClick { commit() }
        viewModel.loadUserInfo()
    }

    private fun validPhone(): String? {
        val phone = edt_phone.text.toString().trim()
        if (phone.isValidPhone()) return phone
        edt_phone.error = getString(R.string.error_invalid_phone)
        return null
    }

    private fun commit() {
        val phone = validPhone() ?: return
        val code = edt_verify_code.text.toString().trim()
        // With a valid phone, an empty code only toasts; otherwise both are submitted.
        if (code.isEmpty()) toast("请输入验证码") else viewModel.modifyPhone(phone, code)
    }

    private fun onSendVerifyCode(resp: Resource<Any>?) {
        // A null resource is ignored. SUCCESS starts the 60000 ms countdown, LOADING disables the
        // button, and ERROR re-enables it and shows the error.
        when (resp?.status ?: return) {
            Status.SUCCESS -> countDown = VerifyCodeCountDown(60000, tv_send_verify_code).apply { start() }
            Status.LOADING -> tv_send_verify_code.isEnabled = false
            Status.ERROR -> {
                tv_send_verify_code.isEnabled = true
                toastError(resp)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer touches the button after destroy.
        countDown?.cancel()
    }
}
