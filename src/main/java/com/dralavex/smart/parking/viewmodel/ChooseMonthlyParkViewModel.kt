/*
 * Loads the car parks that offer monthly cards into one LiveData, filtered by branch, the user's
 * position and an optional search key.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MonthlyRepository

/**
 * @describe 普通用户 - 选择月卡停车场 ViewModel
 */
class ChooseMonthlyParkViewModel : BaseViewModel() {
    private val monthlyParkRepository = MonthlyRepository()  // 月卡仓库层

    private val _parkList = MutableLiveData<Resource<List<ApiParkBO>>>()  // 停车场列表
    val parkList: LiveData<Resource<List<ApiParkBO>>> = _parkList


    /**
     * 获取停车场列表
     */
    fun loadParkList(searchKey: String? = null) {

        // Branch and coordinates come from BaseViewModel. When either coordinate is null, the
        // method returns without a request or a LiveData update, so observers keep their last
        // list.
        val branchId = getBranchId()
        val latitude = getLatitude()
        val longitude = getLongitude()
        if (latitude == null || longitude == null) {
            return
        }


        monthlyParkRepository.getMonthlyParkList(branchId, latitude, longitude, searchKey)
                .xsubscribe({
                    // Only success results reach _parkList, and no loading state precedes them.
                    _parkList.value = Resource.success(it)
                }, {
                    // 失败时不更新列表
                })

    }

}
