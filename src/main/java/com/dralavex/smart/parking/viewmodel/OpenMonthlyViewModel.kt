/*
 * Supports opening a monthly card in two steps. The first lists the monthly cards that can be
 * bought for a parking area and number plate, and the second fetches the pricing plans of a chosen
 * card id. Each request marks its LiveData as loading, then sets success or error from the
 * xsubscribe callbacks.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MonthlyRepository

// 开通月卡服务
class OpenMonthlyViewModel : BaseViewModel() {

    private val monthlyRepository = MonthlyRepository()

    // 全新办理月卡
    private val _newMonthlyByAreaIdData = MutableLiveData<Resource<List<ApiNewMonthlyBO>>>()
    val newMonthlyByAreaIdData: LiveData<Resource<List<ApiNewMonthlyBO>>>
        get() = _newMonthlyByAreaIdData
    private val _newListMonthlyDetailData = MutableLiveData<Resource<List<ApiMonthlyPlanBO>>>()
    val newListMonthlyDetailData: LiveData<Resource<List<ApiMonthlyPlanBO>>>
        get() = _newListMonthlyDetailData

    // 根据车位id，查询车位有效的月卡列表
    fun loadCanBuyCardByAreaId(areaId: String, numberPlate: String) {
        loading(_newMonthlyByAreaIdData)
        // The branch id from getBranchId is sent together with the area id and the plate.
        monthlyRepository.findCanBuyCardByAreaId(areaId, getBranchId(), numberPlate)
            .xsubscribe({
                success(_newMonthlyByAreaIdData, it)

            }, {
                error(_newMonthlyByAreaIdData, it)
            })
    }

    // 查询月卡的套餐计价方案
    fun loadListMonthlyDetail(monthlyCardId: Long) {
        // Repeated calls reuse the same LiveData, so a later result replaces an earlier one for
        // the observer.
        loading(_newListMonthlyDetailData)

        monthlyRepository.findListMonthlyDetail(monthlyCardId).xsubscribe({
            success(_newListMonthlyDetailData, it)

        }, {
            error(_newListMonthlyDetailData, it)
        })
    }
}
