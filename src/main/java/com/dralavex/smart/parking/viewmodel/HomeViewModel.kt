/*
 * Supplies the home screen's banners, car parks, adverts, notices, cards, repay flag, pop-up
 * advert and switched area, each through a read-only LiveData of Resource. Most loaders invoke a
 * repository Single with the matching MutableLiveData. loadIndexData merges three requests into
 * one HomeVO, loadCardList runs a booking check before the card list, and loadAreaList searches
 * the returned area tree for a branch. loadParkList and loadBanner subscribe directly and add
 * their subscriptions to disposables.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiAlertAdvertBO
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.ThreadTransfer
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.repository.IndexRepository
import com.dralavex.smart.parking.vo.AreaVO
import com.dralavex.smart.parking.vo.HomeVO

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3

class HomeViewModel : BaseViewModel() {

    private val _areaSwitched = MutableLiveData<Resource<AreaVO>>()
    val areaSwitched: LiveData<Resource<AreaVO>>
        get() = _areaSwitched

    private val _parkList = MutableLiveData<Resource<List<ApiParkBO>>>()
    val parkList: LiveData<Resource<List<ApiParkBO>>>
        get() = _parkList

    private val _bannerList = MutableLiveData<Resource<List<ApiBannerBO>>>()
    val bannerList: LiveData<Resource<List<ApiBannerBO>>>
        get() = _bannerList

    private val _notifyMessage = MutableLiveData<Resource<ApiMemberMessageBO>>()
    val notifyMessage: LiveData<Resource<ApiMemberMessageBO>>
        get() = _notifyMessage

    private val _indexData = MutableLiveData<Resource<HomeVO>>()
    val indexData: LiveData<Resource<HomeVO>>
        get() = _indexData

    private val _recommendAdvert = MutableLiveData<Resource<List<ApiAdvertBO>>>()
    val recommendAdvert: LiveData<Resource<List<ApiAdvertBO>>>
        get() = _recommendAdvert

    private val _cardList = MutableLiveData<Resource<List<ApiCardBO>>>()
    val cardList: LiveData<Resource<List<ApiCardBO>>>
        get() = _cardList

    private val _isNeedRepay = MutableLiveData<Resource<String>>()
    val isNeedRepay: LiveData<Resource<String>>
        get() = _isNeedRepay

    private val _alertAdvert = MutableLiveData<Resource<ApiAlertAdvertBO>>()
    val alertAdvert: LiveData<Resource<ApiAlertAdvertBO>>
        get() = _alertAdvert

    private val indexRepository = IndexRepository()

    // 加载首页数据
    fun loadIndexData(branchId: Long, latitude: Double?, longitude: Double?, sortType: Int) {
        val bannerSingle = indexRepository.getBannerList(branchId)
        val parkSingle = indexRepository.getParkList(branchId, latitude, longitude, sortType)
        val advertSingle = indexRepository.getRecommendAdvert(branchId)
        // 合并多个网络请求，合并后根据所有请求的结果再执行
        val single = Single.zip(bannerSingle,
            parkSingle,
            advertSingle,
            Function3<List<ApiBannerBO>, List<ApiParkBO>, List<ApiAdvertBO>, HomeVO> { banners, parks, advert -> HomeVO(banners, parks, advert) })

        // The combined result goes to _indexData, not to _bannerList or _parkList, so the three
        // lists arrive together.
        single(_indexData)
    }

    // 是否需要还钱
    fun loadIsNeedRepay() {
        indexRepository.isNeedRepay()(_isNeedRepay)
    }

    companion object {
        private const val TAG = "HomeViewModel"
    }

    /**
     * 判断地区是否为当前城市且有分支，有则返回对应的地区信息，否则在子地区中继续查找
     */
    private fun isAreaHasBranch(area: ApiAreaBO, parent: ApiAreaBO?): AreaVO? {
        // An area not flagged as current city is rejected together with all its children, so every
        // level on the path to a match must carry the flag.
        if (!area.isCurrentCityIs) {
            return null
        }
        if (area.isHaveIsBranch) {
            // branchId is forced non-null once the area has a branch. For example, a current
            // province P whose child city C has a branch yields AreaVO(C.branchId, C.areaName,
            // P.areaName), because recursion passes the direct parent.
            return AreaVO(area.branchId!!, area.areaName, parent?.areaName)
        } else if (area.children != null && !area.children!!.isEmpty()) {
            return getCurrentArea(area.children!!, area)
        }
        return null
    }

    private fun getCurrentArea(areas: List<ApiAreaBO>, parent: ApiAreaBO?): AreaVO? {
        // Areas are tried in list order and the first match wins; an empty list returns null.
        for (bo in areas) {
            val voTemp = isAreaHasBranch(bo, parent)
            if (voTemp != null) {
                return voTemp
            }
        }
        return null
    }

    // 加载城市列表以判断切换的城市是否可用
    fun loadAreaList(areaName: String?, cityName: String?) {
        val single = indexRepository.getCityList(areaName, cityName).map {
            val area = getCurrentArea(it, null)
            // When nothing in the tree qualifies, an AreaVO with branch id -1 and the caller's
            // areaName and cityName is emitted, so a successful load never yields null.
            if (area != null) area else AreaVO(-1, areaName, cityName)
        }
        single(_areaSwitched)
    }

    // 加载通知消息
    fun loadNotifyMessage() {
        indexRepository.getNotifyMessage()(_notifyMessage)
    }

    fun loadCardList() {
        val branchId = this.getBranchId()
        // A branch id of 0 skips the booking-availability check and requests the card list
        // directly.
        if (branchId != 0L) {
            val single = indexRepository.isBookAvailable(branchId)
                .flatMap {
                    // 将结果缓存
                    SPUtils.getInstance().put("KEY_IS_BOOK_AVAILABLE", it)
                    indexRepository.getCardList()
                }
            single(_cardList)
        } else {
            indexRepository.getCardList()(_cardList)
        }
    }

    fun loadAlertAdvert() {
        indexRepository.getAlertAdvert()(_alertAdvert)
    }

    /**
     * 根据当前定位结果请求服务器获取附近的车场
     */
    fun loadParkList(branchId: Long, latitude: Double, longitude: Double, sortType: Int) {
        // Unlike loadBanner, a loading state is posted first; the error Resource carries only the
        // message, not the throwable.
        _parkList.value = Resource.loading()
        indexRepository.getParkList(branchId, latitude, longitude, sortType)
            .compose(ThreadTransfer.applySingle())
            .subscribe(Consumer {
                _parkList.value = Resource.success(it)
            }, Consumer {
                _parkList.value = Resource.error(it.message)
            }).addTo(disposables)
    }

    /**
     * 根据分支请求服务器获取对应的Banner数据
     */
    fun loadBanner(branchId: Long) {
        // No loading state is posted, so the previous banner value stays until success or error
        // replaces it.
        indexRepository.getBannerList(branchId)
            .compose(ThreadTransfer.applySingle())
            .subscribe(Consumer {
                _bannerList.value = Resource.success(it)
            }, Consumer {
                _bannerList.value = Resource.error(it.message)
            }).addTo(disposables)
    }
}
