/*
 * Loads the about-us content. loadAboutUs passes the repository's getAboutUs call to the base
 * class's invoke together with _aboutUs, and observers read the outcome through the read-only
 * aboutUs.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiAboutUsBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.MemberSettingRepository

class AboutUsViewModel : BaseViewModel() {

    private val memberSettingRepository = MemberSettingRepository()

    private val _aboutUs = MutableLiveData<Resource<ApiAboutUsBO>>()
    val aboutUs: LiveData<Resource<ApiAboutUsBO>>
        get() = _aboutUs

    fun loadAboutUs() {
        invoke(memberSettingRepository.getAboutUs(), _aboutUs)
    }

}
