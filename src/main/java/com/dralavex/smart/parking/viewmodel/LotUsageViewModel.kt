/*
 * Loads the lots of one park and exposes them as a Resource list.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiLotBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.ParkRepository

class LotUsageViewModel : BaseViewModel() {
    private val parkRepository = ParkRepository()

    private val _lotList = MutableLiveData<Resource<List<ApiLotBO>>>()
    val lotList: LiveData<Resource<List<ApiLotBO>>> = _lotList

    /**
     * Sets _lotList to loading first, then replaces it with success or error from the same
     * request.
     */
    fun loadLotList(parkId: Long) {
        loading(_lotList)
        parkRepository.getLotList(parkId).xsubscribe({ result ->
            success(_lotList, result)
        }, { err ->
            error(_lotList, err)
        })
    }
}
