/*
 * Lets a user who has just logged in choose a password, or skip straight to the main screen. The
 * two password fields, the two visibility checkboxes and both buttons are wired through RxBinding
 * streams held in disposables. The commit button stays enabled only while both trimmed fields hold
 * text. On commit, local checks run before the view model is asked to set the password. The result
 * comes back through envSetPassword, which drives the button state and, on success, opens
 * MainActivity.
 */
package com.dralavex.smart.parking.account

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.EditText
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.handleResource
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.extension.triggerHide
import com.dralavex.smart.parking.viewmodel.SetPasswordAfterLoginViewModel
import kotlinx.android.synthetic.main.activity_set_password_after_login.*
import org.jetbrains.anko.toast

class SetPasswordAfterLoginActivity : BaseActivity() {

    private lateinit var viewModel: SetPasswordAfterLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_password_after_login)
        viewModel = initViewModel(SetPasswordAfterLoginViewModel::class.java)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // With this activity as owner, results are delivered only while it is started, and every
        // Resource state passes through onSetPassword.
        viewModel.envSetPassword.observe(this, Observer { onSetPassword(it) })
    }

    private fun onSetPassword(it: Resource<Any>?) {
        it?.run {
            btn_commit.setResource(it)
            handleResource(it)
            // Only success moves on; loading and error states are left to setResource and
            // handleResource.
            if (it.isSuccess) {
                toast("密码设置成功")
                MainActivity.launch(this@SetPasswordAfterLoginActivity, 0)
            }
        }
    }

    private fun initView() {
        btn_commit.antiQuickClick().subscribe { setPassword() }.addTo(disposables)
        // textChanges emits the current text on subscribe, so refreshStatus also sets the button's
        // initial enabled state.
        edt_new_password.textChanges().subscribe { refreshStatus() }.addTo(disposables)
        edt_confirm_password.textChanges().subscribe { refreshStatus() }.addTo(disposables)
        cb_new_password.checkedChanges().subscribe { showText(edt_new_password, it) }.addTo(disposables)
        cb_confirm_password.checkedChanges().subscribe { showText(edt_confirm_password, it) }.addTo(disposables)
        appbar.tvRightText.antiQuickClick().subscribe { MainActivity.launch(this, 0) }.addTo(disposables)
    }

    private fun refreshStatus() {
        val pw = edt_new_password.text.trim().toString()
        val cfmPw = edt_confirm_password.text.trim().toString()
        // For example, "abc" and "   " leave the button disabled, because the second trims to
        // empty.
        btn_commit.isEnabled = pw.isNotEmpty() && cfmPw.isNotEmpty()
    }


    private fun setPassword() {
        val pw = edt_new_password.text.toString().trim()
        val cfmPw = edt_confirm_password.text.toString().trim()
        // The emptiness check is repeated here for the click path. The mismatch test uses trimmed
        // text, so "abc " and "abc" count as equal.
        if (pw.isEmpty() || cfmPw.isEmpty()) {
            toast("密码不能为空")
        } else if (pw != cfmPw) {
            toast("两次输入的密码不一致")
        } else {
            viewModel.setPassword(pw)
        }
    }

    private fun showText(editText: EditText, show: Boolean) {
        editText.triggerHide(show)
    }
}
