/*
 * Backs a screen showing the user's profile, points and an about-us entry, each published through
 * a read-only LiveData of Resource backed by a private MutableLiveData. loadUserInfo first shows a
 * locally stored user and then replaces it with the server's copy or an error. It finally starts
 * the points request; loadAboutUs is independent of the other two.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiAboutUsBO
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.MemberSettingRepository
import com.dralavex.smart.parking.repository.PointsRepository
import com.dralavex.smart.parking.utils.ProUtils

import io.reactivex.functions.Consumer

class Fragment4ViewModel : BaseViewModel() {

    private val accountRepository = AccountRepository()
    private val memberSettingRepository = MemberSettingRepository()
    private val pointsRepository = PointsRepository()

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>>
        get() = _userInfo

    private val _aboutUs = MutableLiveData<Resource<ApiAboutUsBO>>()
    val aboutUs: LiveData<Resource<ApiAboutUsBO>>
        get() = _aboutUs

    private val _pointInfo = MutableLiveData<Resource<ApiPointsDetailBO>>()
    val pointInfo: LiveData<Resource<ApiPointsDetailBO>>
        get() = _pointInfo

    fun loadUserInfo() {
        // 从本地读取用于显示
        val userInfo = ProUtils.getUserInfo()
        // Posts the locally stored user at once so the screen has content before the network
        // answers; the server result below overwrites it.
        _userInfo.value = Resource.success(userInfo)

        // 获取服务器返回的最新用户信息并更新显示
        accountRepository.getUserInfo().xsubscribe(
            Consumer {
                _userInfo.value = Resource.success(it)
            },
            Consumer {
                it.printStackTrace()
                // On failure the local value is replaced by an error Resource carrying both the
                // message and the throwable.
                _userInfo.value = Resource.error(it.message, it)
            })

        // 加载用户积分数
        loadPointInfo()
    }

    fun loadAboutUs() {
        // The repository Single is invoked with _aboutUs as its argument; no loading or cached
        // value is posted first.
        memberSettingRepository.getAboutUs()(_aboutUs)
    }

    fun loadPointInfo() {
        pointsRepository.getPointInfo()(_pointInfo)
    }
}
