/*
 * Requests the branch ID at app start and only logs the value or prints the error, exposing
 * nothing to the screen.
 */
package com.dralavex.smart.parking.viewmodel

import android.util.Log

import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.IndexRepository

/**
 * 启动页
 */
class SplashViewModel : BaseViewModel() {
    private val indexRepository = IndexRepository()

    /**
     * 获取机构ID
     */
    fun loadBranchId() {
        // The caller gets no signal when this finishes or fails, so later code cannot wait on it
        // through this view model.
        indexRepository.getBranchId()
            .xsubscribe({
                Log.d("SplashViewModel", "get branchId success: $it")
            }, {
                it.printStackTrace()
            })
    }
}
