/*
 * Adapts two callback-based AMap SDK calls into RxJava Singles: a one-shot device location fix and
 * address input suggestions. Each SDK object is created inside Single.create, so the work starts
 * on each subscription and every subscriber gets its own client. The result is emitted from the
 * SDK callback, and no other state is shared between the two methods.
 */
package com.dralavex.smart.parking.repository

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.dralavex.smart.parking.SearchAddressTipBO
import com.dralavex.smart.parking.common.BaseRepository
import com.dralavex.smart.parking.extension.toSearchAddressTip
import com.dralavex.smart.parking.factory.ContextFactory
import io.reactivex.Single

/**
 *  location repository
 */
class LocationRepository : BaseRepository() {

    fun getSingleLocation(): Single<AMapLocation> {
        return Single.create<AMapLocation> { emitter ->
            val locationClient = AMapLocationClient(ContextFactory.getContext())
            // The location from the callback is emitted as given, even when the SDK reports a
            // failed fix through its error code. The client is then destroyed so it is not kept
            // after the first result.
            val locationListener = AMapLocationListener {
                it.run {
                    emitter.onSuccess(this)
                    locationClient.onDestroy()
                }
            }
            locationClient.setLocationListener(locationListener)
            // High-accuracy mode with isOnceLocationLatest asks for a single fresh fix, and
            // isNeedAddress requests address fields in the returned AMapLocation.
            val locationOption = AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isOnceLocationLatest = true
                isNeedAddress = true
            }
            locationClient.setLocationOption(locationOption)
            locationClient.startLocation()
        }
    }

    fun getQueryTips(key: String, city: String): Single<List<SearchAddressTipBO>> {
        return Single.create<List<SearchAddressTipBO>> { emitter ->
            val query = InputtipsQuery(key, city)
            // With cityLimit false, suggestions are not restricted to the given city.
            query.cityLimit = false

            val inputtips = Inputtips(ContextFactory.getContext(), query)
            // A null result list becomes an error that carries the SDK code. A non-null list, even
            // an empty one, is mapped to SearchAddressTipBO and emitted.
            inputtips.setInputtipsListener { resultList, code ->
                resultList?.map {
                    it.toSearchAddressTip()
                }?.let {
                    emitter.onSuccess(it)
                } ?: emitter.onError(IllegalStateException("Inputtips failed with code $code"))
            }

            inputtips.requestInputtipsAsyn()
        }
    }
}
