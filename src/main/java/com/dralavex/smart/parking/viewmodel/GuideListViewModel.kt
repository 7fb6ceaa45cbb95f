/*
 * Loads the user guide list into one LiveData. It posts a loading state, then either a success
 * with the list or an error carrying the throwable's message and the throwable itself.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiUserGuideBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MemberSettingRepository

import io.reactivex.functions.Consumer

class GuideListViewModel : BaseViewModel() {

    private val memberSettingRepository = MemberSettingRepository()

    private val _guideList = MutableLiveData<Resource<List<ApiUserGuideBO>>>()
    val guideList: LiveData<Resource<List<ApiUserGuideBO>>>
        get() = _guideList

    fun loadGuideList() {
        // Loading is posted first so observers can show progress until one of the Consumers below
        // replaces it.
        _guideList.value = Resource.loading()
        memberSettingRepository.getGuideList().xsubscribe(
            Consumer {
                _guideList.value = Resource.success(it)
            },
            Consumer {
                _guideList.value = Resource.error(it.message, it)
            }
        )
    }
}
