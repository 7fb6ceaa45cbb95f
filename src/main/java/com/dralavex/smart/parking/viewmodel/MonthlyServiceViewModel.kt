/*
 * Lists the user's cars and the monthly cards linked to a given plate, each through its own
 * repository. Both loads follow the same order: mark the holder as loading, subscribe, then write
 * success or error to that same holder. This lets one observer per holder follow the whole
 * request.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.CarManageRepository
import com.dralavex.smart.parking.repository.MonthlyRepository

class MonthlyServiceViewModel : BaseViewModel() {
    private val carManageRepository = CarManageRepository()
    private val monthlyRepository = MonthlyRepository()

    private val _carList = MutableLiveData<Resource<List<ApiCarManageBO>>>()
    val carList: LiveData<Resource<List<ApiCarManageBO>>> = _carList

    /**
     * Each call resets carList to loading before the new result arrives, so observers briefly lose
     * the previous list.
     */
    fun loadCarList() {
        loading(_carList)
        carManageRepository.getCarList().xsubscribe({ result ->
            success(_carList, result)
        }, { err ->
            error(_carList, err)
        })
    }

    private val _newMonthlyData = MutableLiveData<Resource<List<ApiNewMonthlyBO>>>()
    val newMonthlyData: LiveData<Resource<List<ApiNewMonthlyBO>>> = _newMonthlyData

    /**
     * @description 根据车牌获取关联月卡
     */
    fun loadRelatedCardByCarNum(plate: String) {
        // The plate is sent exactly as given. Whatever list the repository emits goes to
        // newMonthlyData as success, and any failure goes to the same holder as error.
        loading(_newMonthlyData)
        monthlyRepository.findRelatedCardByCarNum(plate).xsubscribe({ result ->
            success(_newMonthlyData, result)
        }, { err ->
            error(_newMonthlyData, err)
        })
    }

    private val _newMonthlyByAreaIdData = MutableLiveData<Resource<List<ApiNewMonthlyBO>>>()
    val newMonthlyByAreaIdData: LiveData<Resource<List<ApiNewMonthlyBO>>> = _newMonthlyByAreaIdData

}
