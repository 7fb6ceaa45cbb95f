/*
 * Loads the park list for a search key. It uses the bookable-park query when isBook is true and
 * the plain park query otherwise. Both queries take the branch id and the coordinates read from
 * BaseViewModel. The result goes to parkList through invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BookParkRepository
import com.dralavex.smart.parking.repository.ParkRepository

class FindParkViewModel : BaseViewModel() {
    private val parkRepository = ParkRepository()

    private val bookParkRepository = BookParkRepository()

    private val _parkList = MutableLiveData<Resource<List<ApiParkBO>>>()
    val parkList: LiveData<Resource<List<ApiParkBO>>> = _parkList

    fun loadParkList(searchKey: String, isBook: Boolean) {
        val branchId = getBranchId()
        val latitude = getLatitude()
        val longitude = getLongitude()

        val single = if (isBook) {
            // The two repositories take the same values in different orders: branch, key, latitude
            // and longitude here, but latitude, longitude, branch and key below. Keep each call
            // matched to its own signature when editing.
            bookParkRepository.getBookParkList(
                branchId,
                searchKey,
                latitude,
                longitude
            )
        } else parkRepository.getParkList(
            latitude,
            longitude,
            branchId,
            searchKey
        )
        invoke(single, _parkList)

    }
}
