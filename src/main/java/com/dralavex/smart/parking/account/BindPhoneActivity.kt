/*
 * Runs the screen where a user links a phone number after a third-party sign-in. The phone and
 * code fields enable the send and commit buttons; sending asks BindPhoneViewModel for a code, and
 * committing asks it to bind. Each result comes back as a Resource through LiveData, and its
 * status sets the buttons and progress bar. A successful bind either logs in through
 * LoginViewModel or opens MainActivity. Destroying the screen while no phone is bound, other than
 * for a configuration change, broadcasts a logout.
 */
package com.dralavex.smart.parking.account

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.Toast
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.client.model.ThirdPartyBoundModileBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.isValidPhone
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.utils.BroadcastUtils
import com.dralavex.smart.parking.utils.VerifyCodeCountDown
import com.dralavex.smart.parking.viewmodel.BindPhoneViewModel
import com.dralavex.smart.parking.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity() {

    private lateinit var viewModel: BindPhoneViewModel
    private lateinit var loginViewModel: LoginViewModel
    // Held so onDestroy can cancel it; each successful send replaces it with a new one.
    private var countDown: VerifyCodeCountDown? = null
    // Set as soon as the bind succeeds, before any login result, so a later login error still
    // counts as bound in onDestroy.
    private var isPhoneBound=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        viewModel = initViewModel(BindPhoneViewModel::class.java)
        loginViewModel = initViewModel(LoginViewModel::class.java)
        initView()
        initEvent()
    }

    private fun initEvent() {
        viewModel.envVerifyCodeSent.observe(this, Observer { onSendVerifyCode(it) })
        viewModel.envBindPhone.observe(this, Observer { onBindPhone(it) })
        loginViewModel.envLogin.observe(this, Observer { onLogin(it) })
    }

    // Handles the login that onBindPhone starts; a null resource is ignored, as in the other
    // handlers.
    private fun onLogin(resp: Resource<ApiUserInfoBO>?) {
        resp?.run {
            when(status){
                Status.SUCCESS->{
                    btn_commit.isEnabled = false
                    finish()
                }
                // Re-enables commit, resets its label from the loading text and opens MainActivity
                // without finishing this screen.
                Status.ERROR->{
                    btn_commit.isEnabled = true
                    btn_commit.text = "完成"

                    MainActivity.launch(this@BindPhoneActivity, 0)
                }
                Status.LOADING->{
                    btn_commit.text = "登录中"
                    btn_commit.isEnabled = false
                }
            }
        }
    }


    private fun onBindPhone(resp: Resource<ThirdPartyBoundModileBO>?) {
        resp?.run {
            when(status){
                Status.SUCCESS->{
                    isPhoneBound=true
                    appbar.hideProgress()
                    // isIsExistModile picks the path: true logs in with the returned loginName and
                    // token, and the result arrives in onLogin; false opens MainActivity directly.
                    data?.run {
                        if(isIsExistModile){
                            loginViewModel.login(loginName,token)
                        }else{
                            MainActivity.launch(this@BindPhoneActivity, 0)
                        }
                    }
                }
                Status.ERROR->{
                    appbar.hideProgress()
                    btn_commit.isEnabled = true
                    toastResource(resp)
                }
                Status.LOADING->{
                    appbar.showProgress()
                    btn_commit.isEnabled = false
                }
            }
        }
    }


    private fun onSendVerifyCode(resp: Resource<Any>?) {
        resp?.run {
            when (status) {
                Status.SUCCESS -> {
                    tv_send_verify_code.isEnabled = false
                    // The send button stays disabled while the countdown drives
                    // tv_send_verify_code.
                    countDown = VerifyCodeCountDown(60000, tv_send_verify_code).apply { start() }
                }
                Status.LOADING -> {
                    tv_send_verify_code.isEnabled = false
                    tv_send_verify_code.text = "发送中.."
                }
                Status.ERROR -> {
                    // A failed send re-enables the button with a retry label so the user can ask
                    // again.
                    tv_send_verify_code.isEnabled = true
                    tv_send_verify_code.text = "重新发送"
                }
            }
        }
    }


    private fun initView() {
        // Each change in either field reruns updateState, so the buttons follow the current input.
        edt_phone.textChanges()
                .subscribe { updateState() }
                .addTo(disposables)
        edt_verify_code.textChanges()
                .subscribe { updateState() }
                .addTo(disposables)
        tv_send_verify_code.clicks()
                .subscribe { sendVerifyCode() }
                .addTo(disposables)
        btn_commit.antiQuickClick()
                .subscribe { bindPhone() }
                .addTo(disposables)
    }

    // Checks the input again even though updateState gates the button, because the error branches
    // of onBindPhone and onLogin re-enable commit without looking at the fields. It stops at the
    // first failed check: the phone first, then an empty code.
    private fun bindPhone() {
        val phone = edt_phone.text.toString().trim()
        val verifyCode = edt_verify_code.text.toString().trim()
        if (!phone.isValidPhone()) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).apply { show() }
            return
        }
        if (verifyCode.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).apply { show() }
            return
        }
        viewModel.bindPhone(phone, verifyCode)
    }

    // An invalid phone shows the error on the field instead of sending a request.
    private fun sendVerifyCode() {
        val phone = edt_phone.text.toString().trim()
        if (!phone.isValidPhone()) {
            edt_phone.error = getString(R.string.error_invalid_phone)
            return
        }
        viewModel.sendVerifyCode(phone)

    }

    // Example: a valid phone with an empty code enables only the send button, and adding any code
    // enables commit as well.
    private fun updateState() {
        val phone = edt_phone.text.toString().trim()
        val inputCode = edt_verify_code.text.toString().trim()
        tv_send_verify_code.isEnabled = phone.isValidPhone()
        btn_commit.isEnabled = phone.isValidPhone() && inputCode.isNotEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // countDown is still null if no code was ever sent successfully, so the cancel is skipped.
        countDown?.cancel()
        // Leaving without a bound phone number ends the session; a configuration change only
        // recreates the screen
        if(!isPhoneBound && !isChangingConfigurations){
            Toast.makeText(this, "微信登录必须绑定手机号", Toast.LENGTH_SHORT).apply { show() }
            BroadcastUtils.logout()
        }
    }
}
