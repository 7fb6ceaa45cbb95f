/*
 * Signs in with a phone and SMS code, or through WeChat. The code request and the phone login go
 * through the view model and return via LiveData. The WeChat result arrives as a WxUserInfo event
 * on EventBus, which is registered in onCreate and unregistered in onDestroy. After a successful
 * login the screen routes on to phone binding or password setup when the user info lacks them,
 * then finishes.
 */
package com.dralavex.smart.parking.account

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.isValidPhone
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.utils.VerifyCodeCountDown
import com.dralavex.smart.parking.viewmodel.LoginViewModel
import com.dralavex.wxlib.WxObject
import com.dralavex.wxlib.WxUserInfo
import javax.security.auth.login.LoginException
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.toast

/**
 * Login with phone and SMS code, or WeChat. A member without a phone goes on to BindPhone, one
 * without a password to SetPasswordAfterLogin.
 */
class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginViewModel
    private var countDown: VerifyCodeCountDown? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        viewModel = initViewModel(LoginViewModel::class.java)
        viewModel.envSendVerifyCode.observe(this, Observer { onSendVerifyCode(it) })
        viewModel.envLogin.observe(this, Observer { onLogin(it) })
        tv_send_verify_code.antiQuickClick { viewModel.sendVerifyCode(validPhone() ?: return@antiQuickClick) }
        btn_login.antiQuickClick { login() }
        tv_wx_login.antiQuickClick { WxObject.login() }
        // Registered after the view model is set, because onWxLogin calls into it.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onWxLogin(info: WxUserInfo) {
        // Both the access token and the openid are required; if either is missing, a failure toast
        // shows instead of a login request.
        if (info.accessToken == null || info.openid == null) toast("微信登录失败") else viewModel.wxLogin(info)
    }

    private fun validPhone(): String? {
        val phone = edt_phone.text.toString().trim()
        if (phone.isValidPhone()) return phone
        edt_phone.error = getString(R.string.error_invalid_phone)
        return null
    }

    private fun login() {
        // An invalid phone stops the login, and an empty code only toasts.
        val phone = validPhone() ?: return
        val code = edt_verify_code.text.toString().trim()
        if (code.isEmpty()) {
            toast("请输入验证码")
            return
        }
        viewModel.login(phone, code)
    }

    private fun onSendVerifyCode(resp: Resource<Any?>?) {
        when (resp?.status ?: return) {
            // A null resource is ignored. SUCCESS starts the 60000 ms countdown, LOADING disables
            // the button and shows sending text, and ERROR re-enables it with resend text and
            // shows the error.
            Status.SUCCESS -> countDown = VerifyCodeCountDown(60000, tv_send_verify_code).apply { start() }
            Status.LOADING -> {
                tv_send_verify_code.isEnabled = false
                tv_send_verify_code.text = "发送中.."
            }
            Status.ERROR -> {
                tv_send_verify_code.isEnabled = true
                tv_send_verify_code.text = "重新发送"
                toastError(resp)
            }
        }
    }

    private fun onLogin(resp: Resource<ApiUserInfoBO>?) {
        resp ?: return
        btn_login.setResource(resp)
        when (resp.status) {
            Status.SUCCESS -> {
                val info = resp.data
                // An empty mobile goes to phone binding first. Only when a mobile exists is a
                // missing "password" mark checked, and a null openMarks counts as missing. Every
                // successful login finishes this screen.
                if (info?.mobile.isNullOrEmpty()) startActivity(Intent(this, BindPhoneActivity::class.java))
                else if (info?.openMarks?.contains("password") != true) startActivity(Intent(this, SetPasswordAfterLoginActivity::class.java))
                finish()
            }
            // A LoginException is shown through toastResource; any other error goes through
            // toastError.
            Status.ERROR -> if (resp.exception is LoginException) toastResource(resp) else toastError(resp)
            Status.LOADING -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDown?.cancel()
        // Pairs with the register call in onCreate; EventBus holds a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().unregister(this)
    }
}
