/*
 * Adds a car plate and looks up a plate prefix for the last stored city, and each request reports
 * into its own LiveData.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.CarManageRepository

class AddCarViewModel : BaseViewModel() {

    private val carManageRepository = CarManageRepository()

    private val _envAddCar = MutableLiveData<Resource<Any>>()
    val envAddCar: LiveData<Resource<Any>>
        get() = _envAddCar

    private val _platePrefix = MutableLiveData<Resource<String>>()
    val platePrefix: LiveData<Resource<String>>
        get() = _platePrefix

    fun addCar(isNewEnergy: Boolean, plate: String) {
        invoke(carManageRepository.addCar(isNewEnergy, plate), _envAddCar)
    }

    fun loadPlatePrefix() {
        // Null is the default when the key was never saved. StringUtils.isEmpty treats both null
        // and an empty name as missing, and in that case no request is made and platePrefix is
        // left unchanged.
        val cityName = SPUtils.getInstance().getString("KEY_HISTORY_CITY_NAME", null)
        if (StringUtils.isEmpty(cityName))
            return
        invoke(carManageRepository.getPlatePrefix(cityName), _platePrefix)
    }

}
