/*
 * Loads one park's details for display. loadParkDetail first posts a loading Resource, then
 * requests the park from ParkRepository using the device's current coordinates, and finally posts
 * success or error into parkDetail. The subscription is added to the inherited disposables.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.app.App
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.ThreadTransfer
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.repository.ParkRepository
import io.reactivex.functions.Consumer

class ParkDetailViewModel : BaseViewModel() {

    private val parkRepository = ParkRepository()
    private val _parkDetail = MutableLiveData<Resource<ApiParkBO>>()
    val parkDetail: LiveData<Resource<ApiParkBO>>
        get() = _parkDetail

    fun loadParkDetail(parkId: Long){
        _parkDetail.value = Resource.loading()
        // When App.currentLatLng is null, both latitude and longitude go to the repository as null
        // instead of the request being skipped.
        parkRepository.getParkDetail(parkId,App.currentLatLng?.latitude,App.currentLatLng?.longitude)
                .compose(ThreadTransfer.applySingle())
                .subscribe(Consumer { _parkDetail.value = Resource.success(it)},
                        Consumer {
                            it.printStackTrace()
                            // This error Resource carries no message or throwable, so the stack
                            // trace printed above is the only record of the cause.
                            _parkDetail.value = Resource.error()
                           })
                .addTo(disposables)
    }
}
