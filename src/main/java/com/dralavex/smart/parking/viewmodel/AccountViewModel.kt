/*
 * Holds the user's info and the third-party binding under the "weixin" identifier. loadUserInfo
 * subscribes directly rather than through invoke and writes the plain ApiUserInfoBO into
 * _userInfo. bindWeixin and unbindWeixin each fire their own event and then call loadUserInfo
 * again, so userInfo reflects the changed binding.
 */
package com.dralavex.smart.parking.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.SingleLiveEvent
import com.dralavex.smart.parking.common.ThreadTransfer
import com.dralavex.smart.parking.repository.AccountRepository

/**
 * Silences the lint check on unused return values, because none of the subscribe calls below keep
 * what they return.
 */
@SuppressLint("CheckResult")
class AccountViewModel : BaseViewModel() {

    private var accountRepository = AccountRepository()

    private val _userInfo = MutableLiveData<ApiUserInfoBO>()
    val userInfo: LiveData<ApiUserInfoBO>
        get() = _userInfo

    private val _envWeixinBound = SingleLiveEvent<Resource<Any>>()
    val envWeixinBound: LiveData<Resource<Any>>
        get() = _envWeixinBound
    private val _envWeixinUnBound = SingleLiveEvent<Resource<Any>>()
    val envWeixinUnbound: LiveData<Resource<Any>>
        get() = _envWeixinUnBound

    fun loadUserInfo() {
        accountRepository.getUserInfo()
            .compose(ThreadTransfer.applySingle())
            .subscribe({
                _userInfo.value = it
            }, {
                // Errors are only printed, so userInfo keeps its previous value and never carries
                // an error state.
                it.printStackTrace()
            })
    }

    fun bindWeixin(openid: String, accessToken: String) {
        accountRepository.bindThirdParty(openid, accessToken, "weixin")
            .compose(ThreadTransfer.applyCompletable())
            .subscribe({
                // The event is sent before the reload, so observers learn of the binding even if
                // the following user info request fails.
                _envWeixinBound.call()
                loadUserInfo()
            }, Throwable::printStackTrace)
    }

    fun unbindWeixin() {
        accountRepository.unbindThirdParty("weixin")
            .compose(ThreadTransfer.applyCompletable())
            .subscribe({
                _envWeixinUnBound.call()
                loadUserInfo()
            }, Throwable::printStackTrace)
    }

}
