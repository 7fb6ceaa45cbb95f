/*
 * Backs a phone-number change screen. It sends a verification code, submits the new number with
 * that code and loads the current user info. Each call writes its own Resource LiveData, so the
 * code event and the modify event are observed separately.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository

/**
 * @describe 普通用户 - 更换手机号页 ViewModel
 */
class ChangePhoneViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()  // 账号仓库层

    private val _envSendVerifyCode = MutableLiveData<Resource<Any>>()  // 验证码事件
    val envSendVerifyCode: LiveData<Resource<Any>> = _envSendVerifyCode

    private val _envModifyPhone = MutableLiveData<Resource<Any>>()  // 修改手机号事件
    val envModifyPhone: LiveData<Resource<Any>> = _envModifyPhone

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()  // 用户信息
    val userInfo: LiveData<Resource<ApiUserInfoBO>> = _userInfo

    /**
     * 获取手机验证码
     */
    fun getVerifyCode(phone: String) {
        // The base-class invoke takes the request and the target LiveData. No loading state is
        // posted first, unlike the other two calls.
        invoke(accountRepository.sendVerifyCode(phone), _envSendVerifyCode)
    }

    /**
     * 更新手机号
     */
    fun modifyPhone(phone: String, verifyCode: String) {
        loading(_envModifyPhone)
        accountRepository.changePhone(phone, verifyCode)
                .xsubscribe({
                    // A new Any() is sent as the success payload, since no result from changePhone
                    // is used.
                    success(_envModifyPhone, Any())
                }, {
                    error(_envModifyPhone, it)
                })
    }

    /**
     * 获取用户信息
     */
    fun loadUserInfo() {
        loading(_userInfo)

        accountRepository.getUserInfo()
                .xsubscribe({
                    success(_userInfo, it)
                }, {
                    error(_userInfo, it)
                })
    }

}
