/*
 * Loads nearby car parks and submits voice records, publishing each outcome as a Resource through
 * LiveData for the UI to observe. loadParkLotList posts a loading state first, then maps the
 * repository result into ParkVO copies whose two icons are chosen by lot status. The inherited
 * invoke then delivers the outcome to the matching LiveData. createVoiceRecord goes through invoke
 * the same way.
 */
package com.solbevex.member.bull.android_bull_member.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.client.model.ApiVoiceVO
import com.solbevex.member.bull.android_bull_member.common.BaseViewModel
import com.solbevex.member.bull.android_bull_member.common.Resource
import com.solbevex.member.bull.android_bull_member.repository.ParkRepository
import com.solbevex.member.bull.android_bull_member.utils.BeanUtils
import com.solbevex.member.bull.android_bull_member.vo.ParkVO

class Fragment2ViewModel : BaseViewModel() {

    /**
     * Keys are lotStatus values 1 to 3; any other status, or a null one, gives null icons because
     * a map lookup returns null for a missing key.
     */
    private var uncheckIcons = mapOf<Int, Int>(
            1 to R.drawable.sm_find_parks_sufficient_lot_s,
            2 to R.drawable.sm_find_parks_lack_lot_s,
            3 to R.drawable.sm_find_parks_full_lot_s
    )

    private var checkIcons = mapOf<Int, Int>(
            1 to R.drawable.sm_find_parks_sufficient_lot_n,
            2 to R.drawable.sm_find_parks_lack_lot_n,
            3 to R.drawable.sm_find_parks_full_lot_n
    )

    private val parkRepository = ParkRepository()

    private val _parkList = MutableLiveData<Resource<List<ParkVO>>>()

    val parkList: LiveData<Resource<List<ParkVO>>>
        get() = _parkList


    /**
     * Example: a park with lotStatus 2 gets sm_find_parks_lack_lot_n as checkedIcon and
     * sm_find_parks_lack_lot_s as uncheckedIcon.
     */
    fun loadParkLotList(latitude: Double, longitude: Double) {
        _parkList.value = Resource.loading()
        val single = parkRepository.getParkList(latitude, longitude)
                .map {
                    // Icons are set on the copies inside map, so they are already filled in when
                    // invoke publishes the list.
                    val list = BeanUtils.copy(it,ParkVO::class.java)
                    list.forEach {
                        it.checkedIcon = checkIcons[it.lotStatus]
                        it.uncheckedIcon = uncheckIcons[it.lotStatus]
                    }
                    list
                }
        invoke(single, _parkList)
    }
    private val _pushStatus = MutableLiveData<Resource<String>>()

    val pushStatus: LiveData<Resource<String>>
        get() = _pushStatus

    /**
     * No loading state is posted here, unlike loadParkLotList.
     */
    fun createVoiceRecord(vo: ApiVoiceVO) {
        val single = parkRepository.createVoiceRecord(vo)
        invoke(single, _pushStatus)
    }

}
