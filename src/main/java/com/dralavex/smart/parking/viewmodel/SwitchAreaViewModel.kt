/*
 * Loads area data for picking a city and publishes each result through LiveData. loadCityList
 * turns the repository's city list into ExpandableAreaVO items, loadCurrentCity picks the entry
 * flagged as current, and loadCacheCity reads the stored area. Network results are wrapped in
 * Resource success or error, and their subscriptions are added to disposables. The three loads are
 * independent, so they need no call order.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.ThreadTransfer
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.IndexRepository
import com.dralavex.smart.parking.repository.StoreRepository
import com.dralavex.smart.parking.vo.AreaVO
import com.dralavex.smart.parking.vo.ExpandableAreaVO

import io.reactivex.Single

class SwitchAreaViewModel : BaseViewModel() {

    private val indexRepository = IndexRepository()

    private val storeRepository = StoreRepository()

    private val _cityList = MutableLiveData<Resource<List<ExpandableAreaVO>>>()
    val cityList: LiveData<Resource<List<ExpandableAreaVO>>> = _cityList

    private val _currentCity = MutableLiveData<Resource<ApiAreaBO>>()
    val currentCity: LiveData<Resource<ApiAreaBO>> = _currentCity

    private val _cacheArea = MutableLiveData<AreaVO>()
    val cacheArea: LiveData<AreaVO> = _cacheArea


    fun loadCityList() {
        indexRepository.getCityList()
                .map { list ->
                    list.map {
                        ExpandableAreaVO(it.areaName, it.branchId, it.children).apply {
                            // Only entries whose children list is non-empty get isExpand set to
                            // false; a null or empty list keeps the value the constructor gave.
                            if (it.children?.isNotEmpty() == true) {
                                isExpand = false
                            }
                        }
                    }
                }
                .compose(ThreadTransfer.applySingle())
                .subscribe({
                    _cityList.value = Resource.success(it)
                }, {
                    _cityList.value = Resource.error(it.message)
                }).addTo(disposables)
    }

    fun loadCurrentCity(cityName: String, areaName: String) {
        // The repository takes areaName first and cityName second, the reverse of this method's
        // parameter order.
        indexRepository.getCityList(areaName, cityName)
                .compose(ThreadTransfer.applySingle())
                .subscribe({
                    var isSuccess = false
                    // Each match overwrites _currentCity, so the last entry flagged current wins;
                    // a null list or one with no flagged entry ends in Resource.error() with no
                    // message.
                    it?.forEach { area ->
                        if (area.isCurrentCityIs) {
                            _currentCity.value = Resource.success(area)
                            isSuccess = true
                        }
                    }
                    if (!isSuccess) {
                        _currentCity.value = Resource.error()
                    }
                }, {
                    _currentCity.value = Resource.error(it.message)
                }).addTo(disposables)
    }

    fun loadCacheCity() {
        Single.create<AreaVO> {
            it.onSuccess(this.storeRepository.loadCacheArea())
        }.xsubscribe {
            // An area whose branchId is -1 is not published, so observers keep whatever cacheArea
            // held before.
            if (it.branchId != -1L) {
                _cacheArea.value = it
            }
        }


    }


}
