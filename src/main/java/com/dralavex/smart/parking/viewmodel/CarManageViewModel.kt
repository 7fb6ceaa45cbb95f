/*
 * Backs the car-management screen. It loads the user's car list, a separate list used when
 * scanning and a single car's detail, and it runs delete and set-default actions. Each request
 * feeds its own Resource LiveData. Reads go either through xsubscribe with explicit success and
 * error calls or through the shorter invoke form. The delete and set-default results carry the
 * carId, so observers learn which car the event concerns.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.bean.ApiCarBO
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.CarManageRepository

/**
 * @describe 车辆管理页 ViewModel
 */
class CarManageViewModel : BaseViewModel() {
    private val carManageRepository = CarManageRepository()  // 车辆管理仓库层

    private val _carList = MutableLiveData<Resource<List<ApiCarManageBO>>>()  // 车辆列表
    val carList: LiveData<Resource<List<ApiCarManageBO>>> = _carList

    /**
     * Holds ApiCarBO items rather than ApiCarManageBO, so it is kept apart from _carList.
     */
    private val _carListScan = MutableLiveData<Resource<List<ApiCarBO>>>()  // 扫码时车辆列表
    val carListScan: LiveData<Resource<List<ApiCarBO>>> = _carListScan

    private val _envRemoveCar = MutableLiveData<Resource<Long>>()  // 删除车辆事件
    val envRemoveCar: LiveData<Resource<Long>> = _envRemoveCar

    private val _envSetDefaultCar = MutableLiveData<Resource<Long>>()  // 设置默认车辆事件
    val envSetDefaultCar: LiveData<Resource<Long>> = _envSetDefaultCar

    private val _envAddCar = MutableLiveData<Resource<Any>>()  // 新增车辆信息事件
    val envAddCar: LiveData<Resource<Any>> = _envAddCar

    private val _carDetail = MutableLiveData<Resource<ApiCarManageBO>>()  // 车辆信息
    val carDetail: LiveData<Resource<ApiCarManageBO>> = _carDetail

    /**
     * 获取车辆列表
     */
    fun loadCarList() {
        loading(_carList)
        carManageRepository.getCarList()
                .xsubscribe({
                    success(_carList, it)
                }, {
                    error(_carList, it)
                })
    }

    /**
     * 扫码时获取车辆列表
     */
    fun loadCarListScan() {
        loading(_carListScan)

        // invoke hands the result straight to _carListScan instead of using the success/error pair
        // that loadCarList uses.
        carManageRepository.getCarListScan()
                .invoke(_carListScan)
    }

    /**
     * 设置默认车辆
     */
    fun setDefaultCar(carId: Long) {
        // No loading state is posted here, unlike removeCar. On success the LiveData receives the
        // carId rather than a server result.
        carManageRepository.setDefaultCar(carId)
                .xsubscribe({
                    success(_envSetDefaultCar, carId)
                }, {
                    error(_envSetDefaultCar, it)
                })
    }

    /**
     * 删除车辆
     */
    fun removeCar(carId: Long) {
        loading(_envRemoveCar)

        carManageRepository.removeCar(carId)
                .xsubscribe({
                    // The emitted value is the carId that was passed in, so observers learn which
                    // car was removed.
                    success(_envRemoveCar, carId)
                }, {
                    error(_envRemoveCar, it)
                })
    }

    /**
     * 获取车辆信息
     */
    fun loadCarDetail(carId: Long) {
        loading(_carDetail)
        carManageRepository.getCarDetail(carId)
                .invoke(_carDetail)
    }

}
