/*
 * Loads the points screen data: user info, points detail and sign-in data, each written into its
 * own LiveData through invoke. Both repositories are created once per view model. loadUserInfo
 * also starts the sign-in request, so a screen that calls it gets sign-in data without calling
 * getSignDate itself. loadPointInfo is independent of the other two.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.PointsRepository

// 积分
class MyPointViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val pointsRepository = PointsRepository()

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>> get() = _userInfo
    private val _pointInfo = MutableLiveData<Resource<ApiPointsDetailBO>>()
    val pointInfo: LiveData<Resource<ApiPointsDetailBO>> get() = _pointInfo
    private val _signData = MutableLiveData<Resource<List<ApiSignDataBO>>>()
    val signData: LiveData<Resource<List<ApiSignDataBO>>>
        get() = _signData


    /**
     * Two requests start back to back. Each writes a separate LiveData, so the order in which they
     * finish does not matter.
     */
    fun loadUserInfo() {
        // 用户信息
        invoke(accountRepository.getUserInfo(), _userInfo)
        // 签到信息
        getSignDate()
    }

    fun loadPointInfo() {
        // 积分信息
        invoke(pointsRepository.getPointInfo(), _pointInfo)
    }

    // 签到信息
    fun getSignDate() {
        invoke(pointsRepository.getSignDate(), _signData)
    }
}
