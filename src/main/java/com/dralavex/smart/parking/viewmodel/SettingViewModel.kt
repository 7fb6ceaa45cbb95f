/*
 * Handles logout for the settings screen by starting the UserRepository request and passing its
 * outcome to envLogout, where the screen can react once the request finishes.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.UserRepository

/**
 * 设置
 */
class SettingViewModel : BaseViewModel() {

    private var userRepository = UserRepository()

    private val _envLogout = MutableLiveData<Resource<Any>>()
    val envLogout: LiveData<Resource<Any>> get() = _envLogout

    /**
     * 退出登录
     */
    fun logout(){
        // Each call starts a new request, and nothing here stops repeated taps from sending
        // several.
        userRepository.logout()
            .invoke(_envLogout)
    }


}
