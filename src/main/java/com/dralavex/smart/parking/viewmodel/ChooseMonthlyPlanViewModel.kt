/*
 * Loads the monthly-card plans a given park offers for a plate and publishes them as a Resource
 * list.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MonthlyRepository

/**
 * @describe 普通用户 - 选择月卡套餐 ViewModel
 */
class ChooseMonthlyPlanViewModel : BaseViewModel() {
    private val monthlyRepository = MonthlyRepository()  // 月卡仓库层

    private val _monthlyPlanList = MutableLiveData<Resource<List<ApiMonthlyPlanBO>>>()  // 月卡套餐列表
    val monthlyPlanList: LiveData<Resource<List<ApiMonthlyPlanBO>>> = _monthlyPlanList

    /**
     * 获取月卡套餐列表
     */
    fun loadMonthlyPlanList(parkId: Long, plate: String) {
        // Success and error are written directly with Resource factories rather than the base
        // helpers, and no loading state is posted first.
        monthlyRepository.getMonthlyPlanList(parkId, plate)
                .xsubscribe({
                    _monthlyPlanList.value = Resource.success(it)
                }, {
                    // The error Resource carries the throwable's message, which may be null, along
                    // with the throwable itself.
                    _monthlyPlanList.value = Resource.error(it.message, it)
                })
    }

}
