/*
 * Resets the password in two steps. First, a valid phone gets an SMS code through the view model,
 * and the send state drives the send button and a 60-second countdown. Then commit checks the code
 * and new password and asks the view model to modify the password. Results come back through
 * LiveData observers, and a successful change shows a toast and closes the screen. The countdown
 * is cancelled on destroy.
 */
package com.dralavex.smart.parking.account

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.handleResource
import com.dralavex.smart.parking.extension.isValidPhone
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.triggerHide
import com.dralavex.smart.parking.utils.VerifyCodeCountDown
import com.dralavex.smart.parking.viewmodel.ForgetPasswordViewModel
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.toast

/** Sets a new password with an SMS code sent to the phone. */
class ForgetPasswordActivity : BaseActivity() {

    private lateinit var viewModel: ForgetPasswordViewModel
    private var countDown: VerifyCodeCountDown? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        viewModel = initViewModel(ForgetPasswordViewModel::class.java)
        // Prefills the number passed to launch; a null extra leaves the field empty.
        edt_phone.setText(intent.getStringExtra(EXTRA_MOBILE))
        viewModel.envSendVerifyCode.observe(this, Observer { onSendVerifyCode(it) })
        viewModel.envModifyPassword.observe(this, Observer {
            btn_commit.setResource(it)
            handleResource(it, appbar) {
                toast("密码设置成功")
                finish()
            }
        })
        // An invalid phone only marks the field with an error; no code is requested.
        tv_send_verify_code.antiQuickClick { viewModel.sendVerifyCode(validPhone() ?: return@antiQuickClick) }
        cb_password.setOnCheckedChangeListener { _, show -> edt_password.triggerHide(show) }
        btn_commit.antiQuickClick { commit() }
    }

    /**
     * Returns the trimmed phone if isValidPhone accepts it. Otherwise it sets an error on the
     * field and returns null.
     */
    private fun validPhone(): String? {
        val phone = edt_phone.text.toString().trim()
        if (phone.isValidPhone()) return phone
        edt_phone.error = getString(R.string.error_invalid_phone)
        return null
    }

    private fun commit() {
        val phone = validPhone() ?: return
        val code = edt_verify_code.text.toString().trim()
        val password = edt_password.text.toString().trim()
        // Checks run in order (phone, then code, then password), and the first failure stops the
        // commit.
        when {
            code.isEmpty() -> toast("请输入验证码")
            password.isEmpty() -> toast("密码不能为空")
            else -> viewModel.modifyPassword(phone, password, code)
        }
    }

    private fun onSendVerifyCode(resp: Resource<Any>?) {
        // A null resource is ignored. LOADING disables the send button, SUCCESS starts a 60000 ms
        // countdown on it, and ERROR re-enables it and shows the error.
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
        // Cancels the countdown so it stops updating the button once the screen is gone.
        countDown?.cancel()
    }

    companion object {
        private const val EXTRA_MOBILE = "EXTRA_MOBILE"

        fun launch(context: Context, mobile: String?) {
            context.startActivity(Intent(context, ForgetPasswordActivity::class.java).putExtra(EXTRA_MOBILE, mobile))
        }
    }
}
