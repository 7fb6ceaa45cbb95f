package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiVoiceVO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.ParkRepository
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.vo.ParkVO

private const val TAG = "Fragment2ViewModel"

class Fragment2ViewModel : BaseViewModel() {
    /**
     * The lotStatus values 1, 2 and 3 map to one drawable each. Any other status yields a null
     * icon from the lookup.
     */
    private var uncheckIcons: Map<Int, Int> = mapOf(
        Pair(1, R.drawable.sm_find_parks_sufficient_lot_s),
        Pair(2, R.drawable.sm_find_parks_lack_lot_s),
        Pair(3, R.drawable.sm_find_parks_full_lot_s)
    )

    private var checkIcons: Map<Int, Int> = mapOf(
        Pair(1, R.drawable.sm_find_parks_sufficient_lot_n),
        Pair(2, R.drawable.sm_find_parks_lack_lot_n),
        Pair(3, R.drawable.sm_find_parks_full_lot_n)
    )

    private val parkRepository = ParkRepository()

    private val _parkList = MutableLiveData<Resource<List<ParkVO>>>()
    val parkList: LiveData<Resource<List<ParkVO>>> = _parkList

    fun loadParkLotList(latitude: Double, longitude: Double) {
        // Loading is posted at once, before the request is built.
        _parkList.value = Resource.loading()
        val single = parkRepository.getParkList(latitude, longitude).map {
            // The response list is copied into ParkVO objects, and each copy gets both icons for
            // its lotStatus. For example, status 2 gets the two lack_lot drawables.
            BeanUtils.copy(it, ParkVO::class.java).also { list ->
                list.forEach { vo ->
                    vo.checkedIcon = checkIcons[vo.lotStatus]
                    vo.uncheckedIcon = uncheckIcons[vo.lotStatus]
                }
            }
        }
        invoke(single, _parkList)
    }

    //上传语音
    private val _pushStatus = MutableLiveData<Resource<String>>()
    val pushStatus: LiveData<Resource<String>> = _pushStatus
    fun createVoiceRecord(vo: ApiVoiceVO){
        // The voice record is sent as given, and the String result goes to pushStatus.
        invoke(parkRepository.createVoiceRecord(vo), _pushStatus)
    }
}
