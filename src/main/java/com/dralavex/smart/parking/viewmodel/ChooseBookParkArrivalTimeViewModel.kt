/*
 * Loads the expected-arrival time slots offered for booking a space in a given car park and
 * publishes them as a Resource list.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPreordainDurationBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BookParkRepository

/**
 * @describe 普通用户 - 预订车位预计到达时间段 ViewModel
 */
class ChooseBookParkArrivalTimeViewModel : BaseViewModel() {
    private val bookParkRepository = BookParkRepository()  // 预订车位仓库层

    private val _timeDurationList = MutableLiveData<Resource<List<ApiPreordainDurationBO>>>()  // 预计到达时间段列表
    val timeDurationList: LiveData<Resource<List<ApiPreordainDurationBO>>> = _timeDurationList

    /**
     * 获取预计到达时间段
     */
    fun loadTimeDuration(parkId: Long) {
        // No loading state is set before the request; invoke writes the result or the error into
        // _timeDurationList.
        bookParkRepository.getTimeDuration(parkId)
                .invoke(_timeDurationList)
    }

}
