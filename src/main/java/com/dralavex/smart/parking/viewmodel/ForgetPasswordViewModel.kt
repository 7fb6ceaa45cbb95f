/*
 * Sends a verification code to a phone and resets the password using the phone, the new password
 * and that code. Each request is reported through its own Resource LiveData via invoke. The code
 * is not kept here, so the caller passes it back to modifyPassword.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository

class ForgetPasswordViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()

    private val _envModifyPassword = MutableLiveData<Resource<Any>>()
    val envModifyPassword: LiveData<Resource<Any>> = _envModifyPassword

    private val _envSendVerifyCode = MutableLiveData<Resource<Any>>()
    val envSendVerifyCode: LiveData<Resource<Any>> = _envSendVerifyCode

    fun sendVerifyCode(phone: String) {
        invoke(accountRepository.sendVerifyCode(phone), _envSendVerifyCode)
    }

    fun modifyPassword(phone: String, password: String, verifyCode: String) {
        invoke(accountRepository.modifyPassword(phone, password, verifyCode), _envModifyPassword)
    }
}
