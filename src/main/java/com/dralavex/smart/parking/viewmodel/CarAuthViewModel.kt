/*
 * Backs a car-authentication screen. authCar uploads the front and back images and then
 * authenticates the car with the returned file keys and plate, while loadCarDetail fetches one
 * car. Each action writes its own Resource LiveData, set to loading first and then to success or
 * error.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.CarManageRepository
import com.dralavex.smart.parking.repository.FileRepository

/**
 * @describe 普通用户--车辆认证页 ViewModel
 */
class CarAuthViewModel : BaseViewModel() {
    private val carManageRepository = CarManageRepository()  // 车辆管理仓库层
    private val fileRepository = FileRepository()  // 资源文件仓库层

    private val _carDetail = MutableLiveData<Resource<ApiCarManageBO>>()  // 车辆信息
    val carDetail: LiveData<Resource<ApiCarManageBO>> = _carDetail

    private val _envAuthCar = MutableLiveData<Resource<Any>>()  // 认证车辆事件
    val envAuthCar: LiveData<Resource<Any>> = _envAuthCar

    /**
     * 认证车辆
     */
    fun authCar(fontImage: String, backImage: String, plate: String) {
        loading(_envAuthCar)

        val imageList = mutableListOf(fontImage, backImage)
        // Authentication starts only after the upload emits its keys, and a failure in either step
        // reaches the one error handler below. fileKeys[0] is used as the front key and
        // fileKeys[1] as the back, so the upload must return at least two keys, in imageList
        // order.
        fileRepository.uploadImages(imageList)  //上传图片
                .flatMapCompletable { fileKeys ->
                    carManageRepository.authCar(fileKeys[0], fileKeys[1], plate)  //上传图像文件keys - 认证车辆
                }
                .xsubscribe({
                    success(_envAuthCar)
                }, {
                    error(_envAuthCar, it)
                })
    }

    /**
     * 获取车辆信息
     */
    fun loadCarDetail(carId: Long) {
        loading(_carDetail)
        carManageRepository.getCarDetail(carId)
                .xsubscribe({
                    success(_carDetail, it)
                }, {
                    error(_carDetail, it)
                })
    }

}
