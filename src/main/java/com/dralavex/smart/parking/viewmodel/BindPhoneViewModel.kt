/*
 * Runs the phone binding in two steps: sendVerifyCode requests a code for the number, then
 * bindPhone submits the number with that code. Each step goes through invoke into its own
 * LiveData, so observers can tell the code-sent result apart from the binding result, which
 * carries a ThirdPartyBoundModileBO.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ThirdPartyBoundModileBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository

class BindPhoneViewModel : BaseViewModel() {

    private val accountRepository = AccountRepository()

    private val _envVerifyCodeSent = MutableLiveData<Resource<Any>>()
    val envVerifyCodeSent: LiveData<Resource<Any>>
        get() = _envVerifyCodeSent

    private val _envBindPhone = MutableLiveData<Resource<ThirdPartyBoundModileBO>>()
    val envBindPhone: LiveData<Resource<ThirdPartyBoundModileBO>>
        get() = _envBindPhone

    fun sendVerifyCode(phone: String) {
        invoke(accountRepository.sendVerifyCode(phone), _envVerifyCodeSent)
    }

    fun bindPhone(phone: String, verifyCode: String) {
        invoke(accountRepository.bindPhone(phone, verifyCode), _envBindPhone)
    }

}
