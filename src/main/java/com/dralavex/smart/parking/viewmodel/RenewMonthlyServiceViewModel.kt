/*
 * Loads the monthly plans for renewing a monthly card and publishes them on
 * newListMonthlyDetailData. Each load moves the state to loading first, then to success with the
 * list or error with the throwable, all through base-class helpers.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MonthlyRepository

class RenewMonthlyServiceViewModel : BaseViewModel() {
    private val monthlyRepository = MonthlyRepository()

    private val _newListMonthlyDetailData = MutableLiveData<Resource<List<ApiMonthlyPlanBO>>>()
    val newListMonthlyDetailData: LiveData<Resource<List<ApiMonthlyPlanBO>>>
        get() = _newListMonthlyDetailData

    fun loadListMonthlyDetail(monthlyCardId:Long) {
        // Set before subscribing, so a repeated call shows loading again until its own result
        // arrives.
        loading(_newListMonthlyDetailData)
        xsubscribe(monthlyRepository.findListMonthlyDetail(monthlyCardId),
                {
                    success(_newListMonthlyDetailData, it)
                },
                {
                    error(_newListMonthlyDetailData, it)
                }
        )
    }
}
