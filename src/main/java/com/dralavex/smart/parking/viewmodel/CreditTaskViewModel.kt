/*
 * Backs a credit-task screen with points tasks, sign-in data and a sign-in action, each published
 * through its own Resource LiveData. Loading the tasks also fetches the sign-in data, so one call
 * refreshes both lists.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPointsTaskBO
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.PointsRepository

/**
 * @describe 信用任务 ViewModel
 */
class CreditTaskViewModel : BaseViewModel() {
    private val pointsRepository = PointsRepository()  // points仓库层

    private val _tasks = MutableLiveData<Resource<List<ApiPointsTaskBO>>>()  // 任务列表
    val tasks: LiveData<Resource<List<ApiPointsTaskBO>>> = _tasks

    private val _signData = MutableLiveData<Resource<List<ApiSignDataBO>>>()  // 签到数据
    val signData: LiveData<Resource<List<ApiSignDataBO>>> = _signData

    private val _isSignSuccessData = MutableLiveData<Resource<Any>>()  // 点击签到
    val isSignSuccessData: LiveData<Resource<Any>> = _isSignSuccessData


    /**
     * 获取任务列表
     */
    fun loadPointTasks() {
        pointsRepository.getPointTaskList()
                .invoke(_tasks)
        // Refreshes the sign-in data each time the tasks load. getSignDate can also be called on
        // its own.
        getSignDate()
    }

    /**
     * 获取签到数据
     */
    fun getSignDate() {
        pointsRepository.getSignDate()
                .invoke(_signData)
    }

    /**
     * 点击签到
     */
    fun clcikSign() {
        // The sign-in result goes only to _isSignSuccessData. signData is not reloaded here, so
        // callers call getSignDate to refresh it.
        pointsRepository.clickSign()
                .invoke(_isSignSuccessData)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
