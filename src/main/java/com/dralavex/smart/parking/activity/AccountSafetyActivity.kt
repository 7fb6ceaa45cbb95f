/*
 * Shows the account's security state (whether a password is set and whether WeChat is bound) and
 * routes taps to the password, phone-change and WeChat bind or unbind flows. User info is reloaded
 * from the view model on each resume, and its openMarks list raises the isPwdSet and isWeixinBound
 * flags that choose the labels. Binding is asynchronous: WxObject.login starts it, and the result
 * arrives as a WxUserInfo EventBus event. For that reason the activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.account.ForgetPasswordActivity
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.maskPhone
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.AccountViewModel
import com.dralavex.wxlib.WxObject
import com.dralavex.wxlib.WxUserInfo
import kotlinx.android.synthetic.main.activity_acount_safty.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast

class AccountSafetyActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: AccountViewModel
    /**
     * These flags are raised only by updateUserInfo. isWeixinBound is also flipped by the bind and
     * unbind events, and it decides what a tap on the WeChat row does.
     */
    private var isPwdSet = false
    private var isWeixinBound = false


    override fun onResume() {
        super.onResume()
        // When onCreate finished the activity for lack of a login, viewModel was never assigned,
        // so this check keeps the lateinit property from being read.
        if (!isFinishing) viewModel.loadUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acount_safty)
        // Without a login, the screen closes behind the login screen.
        if (!assertLogin()) return finish()
        initView()
        initMyViewModel()
        initEvent()
        EventBus.getDefault().register(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_setPassword -> {
                val userInfo = ProUtils.getUserInfo()
                // Setting a password reuses the forgot-password flow, pre-filled with the stored
                // mobile number.
                ForgetPasswordActivity.launch(this, userInfo.mobile)
            }
            R.id.rl_changePhone -> startActivity(Intent(this, ChangePhoneActivity::class.java))
            R.id.rl_bind_weixin -> {
                if (!isWeixinBound) {
                    bindWeixin()
                } else {
                    unbindWeixin()
                }
            }
        }
    }

    private fun unbindWeixin() {
        DialogFactory.confirm(this, "操作提示", "是否要解除绑定微信?") {
            viewModel.unbindWeixin()
        }
    }


    /**
     * Receives the WxUserInfo posted after WxObject.login. All three fields must be present,
     * though only openid and accessToken go to the view model.
     */
    @Subscribe
    fun onWxLogin(event: WxUserInfo) {
        if (event.unionid == null || event.accessToken == null || event.openid == null) {
            toast("微信绑定失败")
        } else {
            viewModel.bindWeixin(event.openid!!, event.accessToken!!)
        }
    }

    private fun bindWeixin() {
        WxObject.login()
    }

    private fun initMyViewModel() {
        viewModel = AccountViewModel()
    }

    private fun initEvent() {
        viewModel.userInfo.observe(this, Observer {
            updateUserInfo(it)
        })
        viewModel.envWeixinBound.observe(this, Observer {
            isWeixinBound = true
            toast("微信绑定成功")
        })

        viewModel.envWeixinUnbound.observe(this, Observer {
            isWeixinBound = false
            toast("微信已解绑")
        })
    }

    private fun initView() {
        rl_changePhone.setOnClickListener(this) //更换手机
        rl_setPassword.setOnClickListener(this)
        rl_bind_weixin.setOnClickListener(this)
    }

    private fun updateUserInfo(bo: ApiUserInfoBO?) {
        // Returns without touching any label when the info or its openMarks list is missing. Null
        // entries and unknown marks are skipped in the loop.
        if (bo?.openMarks == null) return
        txt_nickName.text = bo.mobile?.maskPhone()
        for (s in bo.openMarks) {
            s ?: continue

            when (s) {
                "password" -> {
                    isPwdSet = true
                }
                "weixin" -> {
                    isWeixinBound = true
                }
            }
        }
        // For example, openMarks holding just "password" sets isPwdSet, so the password label
        // shows its set text in auxgray.
        if (isPwdSet) {
            txtPassword.textResource = R.string.account_password_has_set
            txtPassword.textColorResource = R.color.auxgray
        } else {
            txtPassword.textResource = R.string.account_password_not_set
            txtPassword.textColorResource = R.color.colorAccent
        }

        if (isWeixinBound) {
            txt_weixin.textResource = R.string.account_weixin_bound
            txt_weixin.textColorResource = R.color.auxgray
        } else {
            txt_weixin.textResource = R.string.account_weixin_not_bound
            txt_weixin.textColorResource = R.color.colorAccent
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
