/*
 * Loads and edits the user's profile, each outcome published on its own LiveData through the base
 * class's invoke. Changing the avatar chains two steps: the image is uploaded through
 * FileRepository, then the value the upload emits is passed to modifyAvatar. Profile fields go
 * straight to modifyUserInfo.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.FileRepository

import java.util.Date

class PersonViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val fileRepository = FileRepository()

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>>
        get() = _userInfo
    private val _envModifyAvatar = MutableLiveData<Resource<Any>>()
    val envModifyAvatar: LiveData<Resource<Any>>
        get() = _envModifyAvatar
    private val _envModifyInfo = MutableLiveData<Resource<Any>>()
    val envModifyInfo: LiveData<Resource<Any>>
        get() = _envModifyInfo


    fun loadUserInfo() {
        val observable = accountRepository.getUserInfo()
        invoke(observable, _userInfo)
    }

    /**
     * 修改头像
     */
    fun modifyAvatar(avatar: String) {
        val completable = fileRepository.uploadImage(avatar)
            .flatMapCompletable { accountRepository.modifyAvatar(it) }
        invoke(completable, _envModifyAvatar)
    }

    /**
     * 修改个人信息，包括昵称和出生日期
     */
    fun modifyInfo(birthday: Date?, sex:Int?, name: String?) {
        // Any of birthday, sex and name may be null and is passed through unchanged.
        val completable = accountRepository.modifyUserInfo(birthday, sex, name)
        invoke(completable, _envModifyInfo)

    }
}
