/*
 * Backs an address search screen with three features: a one-time location lookup, suggestions for
 * a keyword and city, and a history of chosen tips stored through StoreRepository under a single
 * key. historyTips is the in-memory copy that addHistoryTip, loadHistoryTips and clearHistoryTips
 * keep in step with the stored copy and with historyTipList. loadHistoryTips should run before
 * addHistoryTip, because addHistoryTip saves the whole in-memory list and would otherwise
 * overwrite the stored history with only the new tips.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.amap.api.location.AMapLocation
import com.dralavex.smart.parking.SearchAddressTipBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.LocationRepository
import com.dralavex.smart.parking.repository.StoreRepository

class SearchViewModel : BaseViewModel() {
    private val locationRepository = LocationRepository()
    private val storeRepository = StoreRepository()
    private val _location = MutableLiveData<Resource<AMapLocation>>()
    val location: LiveData<Resource<AMapLocation>> get() = _location

    /**
     * No duplicate check or size limit is applied, so choosing the same tip twice stores it twice.
     */
    private val historyTips = arrayListOf<SearchAddressTipBO>()
    private val _tipList = MutableLiveData<Resource<List<SearchAddressTipBO>>>()
    val tipList: LiveData<Resource<List<SearchAddressTipBO>>> get() = _tipList
    private val _historyTipList = MutableLiveData<Resource<List<SearchAddressTipBO>>>()
    val historyTipList: LiveData<Resource<List<SearchAddressTipBO>>> get() = _historyTipList

    fun addHistoryTip(tip: SearchAddressTipBO){
        historyTips += tip
        _historyTipList.value = Resource.success(historyTips)
        // Saves the whole list and overwrites what was stored under the key.
        storeRepository.save("KEY_CACHE_HISTORY_ADDRESS_TIPS", historyTips)
    }

    fun locateOneTime() {
        // Loading is posted first so the screen can show progress until the success or error
        // callback replaces it.
        _location.value = Resource.loading()
        locationRepository.getSingleLocation().xsubscribe({
            _location.value = Resource.success(it)
        }, {
            _location.value = Resource.error(it.message)
            it.printStackTrace()
        })
    }

    fun loadHistoryTips(){
        val cacheData = storeRepository.get<List<SearchAddressTipBO>>("KEY_CACHE_HISTORY_ADDRESS_TIPS")
        // A missing or empty cache leaves historyTips and historyTipList untouched, so tips added
        // earlier in this session are kept.
        if(cacheData.isNullOrEmpty()) {
            return
        }
        // Replaces the list rather than appending to it, so a second call does not duplicate the
        // cached tips.
        historyTips.clear()
        historyTips += cacheData
        _historyTipList.value = Resource.success(historyTips)
    }

    fun search(key: String, city: String){
        locationRepository.getQueryTips(key, city)
            .xsubscribe({
                _tipList.value = Resource.success(it)
            }, {
                // The error is posted without a message, so the screen cannot show a cause for a
                // failed search.
                _tipList.value = Resource.error()
            })
    }

    fun clearHistoryTips() {
        storeRepository.clear("KEY_CACHE_HISTORY_ADDRESS_TIPS")
        historyTips.clear()
        // The stored key is removed before this, so a later loadHistoryTips finds nothing and
        // leaves the empty list in place.
        _historyTipList.value = Resource.success(mutableListOf())
    }
}
