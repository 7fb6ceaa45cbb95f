/*
 * Loads the electronic coupon usage records of a given type from UserRepository into one Resource
 * LiveData.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.bean.ElectronicRecordBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.UserRepository

/**
 * 电子劵使用记录ViewModel
 */
class ElectronicCouponsRecordViewModel : BaseViewModel() {

    //后台接口数据转换类
    private val userModel = UserRepository()
    //使用记录数据源
    private val _recordData = MutableLiveData<Resource<List<ElectronicRecordBO>>>()
    val recordData get() = _recordData

    /**
     * 获取数据
     * @param type 记录类型
     */
    fun loadRecord(type: Int?) {
        // A null type is passed on unchanged. invoke posts the records or the error to recordData,
        // with no loading state first.
        userModel.electronicCouponLogUsingGET(type).invoke(recordData)
    }

}
