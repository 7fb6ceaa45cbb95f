/*
 * Handles phone-code login, sending verification codes and WeChat login. login chains the
 * repository login call with a user-info fetch, storing the token and setting the push alias along
 * the way, and reports the user info on envLogin. wxLogin first trades WeChat credentials for a
 * token and then runs the same login path.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.wxlib.WxUserInfo

/**
 * @description 触发Action, 处理返回数据
 */
class LoginViewModel : BaseViewModel() {

    companion object {
        var TAG = "LoginViewModel"
    }

    private val accountRepository = AccountRepository()

    private val _envSendVerifyCode = MutableLiveData<Resource<Any?>>()
    val envSendVerifyCode: LiveData<Resource<Any?>> = _envSendVerifyCode

    private val _envLogin = MutableLiveData<Resource<ApiUserInfoBO>>()
    val envLogin: LiveData<Resource<ApiUserInfoBO>> = _envLogin

    private val _envWeixinLogged = MutableLiveData<String>()
    val envWeixinLogged: LiveData<String> = _envWeixinLogged

    private val _envWxLogin = MutableLiveData<Resource<String>>()
    val envWxLogin: LiveData<Resource<String>> = _envWxLogin

    /**
     * @description 登录
     */
    fun login(phone: String, code: String) {
        // The doOnSuccess steps run before flatMap, so the token is already stored when
        // getUserInfo runs. The chain then emits user info rather than the token. If getUserInfo
        // fails, the token stays saved but no user info is stored.
        val login = accountRepository.login(phone, code).doOnSuccess { token ->
            SPUtils.getInstance().put(ProUtils.KEY_TOKEN, token)

            // The alias callback only logs, so alias registration does not change the login
            // result. For example, the token "ab-12-cd" gives the alias "ab12cd".
            val context = Utils.getApp()
            // 推送别名为去掉 "-" 的 token
            JPushInterface.setAlias(context, token.replace("-", ""), { _, alias, _ ->
                Log.i(TAG, "JPush->$alias")
            })
            Log.i(TAG, "Login success!")
        }
            .flatMap { accountRepository.getUserInfo() }
            .doOnSuccess { apiUserInfo ->
                ProUtils.saveUserInfo(apiUserInfo) // 保存个人信息
            }

        invoke(login, _envLogin)
    }

    /**
     * @description 发送验证码
     */
    fun sendVerifyCode(phone: String) {
        invoke(accountRepository.sendVerifyCode(phone), _envSendVerifyCode)
    }

    /**
     * @description 微信登录
     */
    fun wxLogin(info: WxUserInfo) {
        // Nothing is requested, and no LiveData changes, unless both fields are present. The
        // returned token is passed to login as its code, with the openid as its phone.
        if (info.accessToken != null && info.openid != null) {
            accountRepository.loginByThirdParty(
                info.accessToken!!,
                info.openid!!,
                "weixin"
            ).xsubscribe({ token ->
                login(info.openid!!, token)
            }, {
                // Errors from the token exchange are only printed and never reach envLogin.
                it.printStackTrace()
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
