/*
 * Holds the main screen's navigation events and its daily sign-in state. The location and repay
 * jumps are set on LiveData holders directly. Sign-in data and the sign-in action go through
 * PointsRepository and are passed to invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.amap.api.maps.model.LatLng
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.SingleLiveEvent
import com.dralavex.smart.parking.repository.PointsRepository
import com.dralavex.smart.parking.utils.ProUtils

class MainViewModel : BaseViewModel() {

    private val pointsRepository  = PointsRepository()

    /**
     * A plain MutableLiveData keeps the last coordinates, so an observer that attaches later still
     * receives the most recent jump.
     */
    private val _envJumpFindParkFragment = MutableLiveData<LatLng>()
    val envJumpFindParkFragment: LiveData<LatLng> = _envJumpFindParkFragment

    fun jumpFindParkFragment(lat: Double , lng : Double) {
        _envJumpFindParkFragment.value = LatLng(lat , lng)
    }

    /**
     * Uses SingleLiveEvent, and call() carries no payload, unlike the location jump.
     */
    private val _envJumpRepayFragment = SingleLiveEvent<Any>()
    val envJumpRepayFragment: LiveData<Any> = _envJumpRepayFragment

    fun jumpRepayFragment() {
        _envJumpRepayFragment.call()
    }

    private val _signData = MutableLiveData<Resource<List<ApiSignDataBO>>>()
    val signData: LiveData<Resource<List<ApiSignDataBO>>> = _signData

    private val _isSignSuccessData = MutableLiveData<Resource<Any>>()
    val isSignSuccessData: LiveData<Resource<Any>> = _isSignSuccessData

    //获取签到数据
    fun getSignDate(){
        // When not logged in, no request is made and signData keeps its previous value. clcikSign
        // has no such check.
        if (ProUtils.isLogin()){
            invoke(pointsRepository.getSignDate(),_signData)
        }
    }

    //点击签到
    fun clcikSign(){
        invoke(pointsRepository.clickSign(),_isSignSuccessData)
    }
}
