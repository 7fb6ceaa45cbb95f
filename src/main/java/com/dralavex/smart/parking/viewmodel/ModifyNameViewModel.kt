/*
 * Changes the user's nickname through the account repository's general user-info update.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository

class ModifyNameViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()

    private val _envModifyNickName = MutableLiveData<Resource<Any?>>()
    val envModifyNickName: LiveData<Resource<Any?>> = _envModifyNickName

    fun modifyNickName(name: String?) {
        // Passes null for the first two parameters, so only the name argument carries a value. The
        // name itself may also be null.
        invoke(accountRepository.modifyUserInfo(null, null, name), _envModifyNickName)
    }
}
