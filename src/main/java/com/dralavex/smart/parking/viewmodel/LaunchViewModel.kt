/*
 * Shows a launch advert from a disk cache and refreshes that cache from the network for the next
 * launch. The same key is used both to read the cached ImgBo into advert and to write the fetched
 * one. A separate method fetches the first branch id and only logs it.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.blankj.utilcode.util.CacheDiskUtils
import com.dralavex.smart.parking.client.model.ImgBo
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AppRepository
import com.dralavex.smart.parking.repository.IndexRepository

import android.util.Log

import io.reactivex.Single
import io.reactivex.functions.Consumer

/**
 * Shared by the cache read and the cache write in loadLaunchAdvert; changing it on one side alone
 * would stop cached adverts from being found.
 */
private const val KEY_LAUNCH_ADVERT = "KEY_LAUNCH_ADVERT"

class LaunchViewModel : BaseViewModel() {

    private val appRepository = AppRepository()

    private val indexRepository = IndexRepository()

    private val _advert = MutableLiveData<Resource<ImgBo>>()

    val advert: LiveData<Resource<ImgBo>>
        get() = _advert

    fun loadLaunchAdvert() {
        // load cache
        val cache =
            Single.create<ImgBo> { emitter ->
                // CACHE
                val value: Any? =
                    CacheDiskUtils.getInstance().getSerializable(KEY_LAUNCH_ADVERT, null)
                // When nothing is cached, the emitter never signals, so the cache Single neither
                // succeeds nor fails and advert receives nothing from it.
                if (value != null) {
                    emitter.onSuccess(value as ImgBo)
                }
            }
        // Only the cached value reaches advert. The network result below is written to the cache
        // but never posted, so a newly fetched advert first appears on the next launch.
        invoke(cache, _advert)

        val single = appRepository.getLaunchAdvert().doOnSuccess { bo ->
            // CACHE
            CacheDiskUtils.getInstance().put(KEY_LAUNCH_ADVERT, bo)
        }
        // Both consumers are empty, so a successful fetch acts only through the doOnSuccess cache
        // write, and a failed fetch is silently dropped.
        xsubscribe(single, Consumer {
        }, Consumer {
            // no op
        })
    }

    /**
     * The fetched branch id is only logged here, and nothing is posted to a LiveData.
     */
    fun loadFirstBranchId() {
        xsubscribe(indexRepository.getBranchId(), Consumer {
            Log.d("LaunchViewModel", "get branchId success: $it")
        }, Consumer {
            it.printStackTrace()
        })
    }
}
