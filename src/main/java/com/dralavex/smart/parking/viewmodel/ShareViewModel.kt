/*
 * Fetches the share configuration from AccountRepository and publishes it on shareConfig, first as
 * loading and then as success or error.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiShareConfigBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository

/**
 * 分享
 */
class ShareViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val _shareConfig = MutableLiveData<Resource<ApiShareConfigBO>>()
    val shareConfig: LiveData<Resource<ApiShareConfigBO>> get() = _shareConfig

    /**
     * 加载分享配置
     */
    fun loadShareConfig(){
        // Posted before the request so the screen shows progress until xsubscribe delivers one of
        // its two callbacks.
        _shareConfig.value = Resource.loading()
        accountRepository.getShareConfig().xsubscribe({
            _shareConfig.value = Resource.success(it)
        }, {
            it.printStackTrace()
            // The message and the throwable both go into the error, so observers can show the text
            // or inspect the cause; the message can be null.
            _shareConfig.value = Resource.error(it.message, it)
        })
    }

}
