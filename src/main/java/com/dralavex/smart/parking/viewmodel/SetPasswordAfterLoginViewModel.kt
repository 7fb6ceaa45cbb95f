/*
 * Sends a new password for the logged-in account through AccountRepository and passes the outcome
 * to envSetPassword, which the screen observes.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository

class SetPasswordAfterLoginViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val _envSetPassword = MutableLiveData<Resource<Any>>()
    val envSetPassword: LiveData<Resource<Any>> get() = _envSetPassword

    fun setPassword(password: String){
        // The password goes out exactly as given, so any length or confirmation check has to
        // happen before this call.
        accountRepository.modifyPassword(password)
            .invoke(_envSetPassword)
    }
}
