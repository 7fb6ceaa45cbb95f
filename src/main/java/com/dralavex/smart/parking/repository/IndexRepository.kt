/*
 * Wraps the IndexApi and BookParkApi calls used for city, park, banner, advert, card and
 * notification data as RxJava Singles, each passing the raw reply through an ApiMapper function.
 * Two IndexApi clients exist: lookups that need no login (cities, parks, banners, adverts, alert
 * advert) use the one without a token, and member calls use the one with it. The class keeps no
 * state besides these clients, so its methods can be called in any order.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.BookParkApi
import com.dralavex.smart.parking.client.api.IndexApi
import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiAlertAdvertBO
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Single

/**
 *  Index repository
 */
class IndexRepository : BaseRepository() {
    private val indexApi = ApiFactory.createApiWithToken(IndexApi::class.java)
    private val indexNoTokenApi = ApiFactory.createApiWithoutToken(IndexApi::class.java)
    private val bookParkApi = ApiFactory.createApiWithToken(BookParkApi::class.java)


    /**
     * Takes the first area of the full city list and prefers the branchId of its first child. If
     * that child is null, the area's own branchId is used. For example, an area with branchId 1
     * and children [null] gives 1, and children [{branchId 5}] gives 5. An empty area list or an
     * empty children list throws inside map, so the Single fails.
     */
    fun getBranchId(): Single<Long> {
        return indexNoTokenApi.getCityList()
            .map(ApiMapper.createSingle())
            .map {
                it[0].children[0]?.branchId ?: it[0].branchId
            }
    }

    /**
     * Both filters default to null and are forwarded unchanged, so a call with no arguments sends
     * no filter.
     */
    fun getCityList(areaName: String? = null, cityName: String? = null): Single<List<ApiAreaBO>> {
        return indexNoTokenApi.getCityList(areaName, cityName)
            .map(ApiMapper.createSingle())
    }

    /**
     * Makes the same request with the same arguments as getParkList, so the two methods return the
     * same result.
     */
    fun loadNearbyParks(
        branchId: Long,
        latitude: Double?,
        longitude: Double?,
        sortType: Int
    ): Single<List<ApiParkBO>> {
        return indexNoTokenApi.getParkList(branchId, latitude, longitude, sortType)
            .map(ApiMapper.createSingle())
    }

    fun getParkList(branchId: Long, latitude: Double?, longitude: Double?, sortType: Int): Single<List<ApiParkBO>> {
        return indexNoTokenApi.getParkList(branchId, latitude, longitude, sortType)
            .map(ApiMapper.createSingle())
    }

    fun getNotifyMessage(): Single<ApiMemberMessageBO> {
        return indexApi.getIndexNotification()
            .map(ApiMapper.createSingle())
    }

    /**
     *  获取 banner list
     */
    fun getBannerList(branchId: Long): Single<List<ApiBannerBO>> {
        return indexNoTokenApi.getBannerList(branchId)
            .map(ApiMapper.createSingle())
    }

    /**
     * 获取推荐 广告
     */
    fun getRecommendAdvert(branchId: Long): Single<List<ApiAdvertBO>> {
        return indexNoTokenApi.getAdvert(branchId)
            .map(ApiMapper.createSingle())
    }

    fun getCardList(): Single<List<ApiCardBO>> {
        return indexApi.getCardStatus()
            .map(ApiMapper.createSingle())
    }

    /**
     * The result stays a String from the server and is not turned into a Boolean here.
     */
    fun isNeedRepay(): Single<String> {
        return indexApi.isNeedRepay()
            .map(ApiMapper.createSingle())
    }

    fun getAlertAdvert(): Single<ApiAlertAdvertBO> {
        return indexNoTokenApi.getAlertAdvert()
            .map(ApiMapper.createSingle())
    }

    /**
     * Uses the BookParkApi client that carries the token, unlike the park lookups above.
     */
    fun isBookAvailable(branchId: Long): Single<Boolean> {
        return bookParkApi.isBookAvailable(branchId)
            .map(ApiMapper.createSingle())
    }

    /**
     * The reply goes through createNullSingle rather than createSingle, and the result is typed
     * only as Any.
     */
    fun memberBindBranch(branchId: Long): Single<Any> {
        return indexApi.memberBindBranch(branchId)
            .map(ApiMapper.createNullSingle())
    }
}
