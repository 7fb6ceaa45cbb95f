/*
 * Drives the home screen: nearby parks, banners and bottom ads, park cards, the repay flag,
 * binding the member to a branch, city lists, and choosing the current area. Each load method
 * starts one IndexRepository call and passes its result to its own LiveData through invoke, so the
 * calls do not depend on each other and can run in any order. Several calls use getBranchId() at
 * the moment they are made, so content tied to a branch follows the value that returns.
 * loadAreaList holds the only real logic: it walks the area tree to find the first area with a
 * branch inside the current city.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiAdvertBO
import com.dralavex.smart.parking.client.model.ApiAlertAdvertBO
import com.dralavex.smart.parking.client.model.ApiAreaBO
import com.dralavex.smart.parking.client.model.ApiBannerBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.IndexRepository
import com.dralavex.smart.parking.vo.AreaVO

/**
 * 首页
 */
class SmHomeViewModel : BaseViewModel() {
    private val indexRepository = IndexRepository()
    private val _areaSwitched = MutableLiveData<Resource<AreaVO>>()
    val areaSwitched: LiveData<Resource<AreaVO>> get() = _areaSwitched

    //加载到附近停车场数据
    private val _nearbyParks = MutableLiveData<Resource<List<ApiParkBO>>>()
    val nearbyParks: LiveData<Resource<List<ApiParkBO>>> get() = _nearbyParks

    private val _banner = MutableLiveData<Resource<List<ApiBannerBO>>>()
    val banner: LiveData<Resource<List<ApiBannerBO>>> get() = _banner

    private val _notifyMessage = MutableLiveData<Resource<ApiMemberMessageBO>>()
    val notifyMessage: LiveData<Resource<ApiMemberMessageBO>> get() = _notifyMessage

    private val _cardList = MutableLiveData<Resource<List<ApiCardBO>>>()
    val parkCards: LiveData<Resource<List<ApiCardBO>>> get() = _cardList

    private val _isNeedRepay = MutableLiveData<Resource<String>>()
    val isNeedRepay: LiveData<Resource<String>> get() = _isNeedRepay

    //弹窗广告
    private val _alertAdvert = MutableLiveData<Resource<ApiAlertAdvertBO>>()
    val alertAdvert: LiveData<Resource<ApiAlertAdvertBO>> get() = _alertAdvert

    //底部广告
    private val _recommendAdvert = MutableLiveData<Resource<List<ApiAdvertBO>>>()
    val recommendAdvert: LiveData<Resource<List<ApiAdvertBO>>> get() = _recommendAdvert


    private val _memberBindBranch = MutableLiveData<Resource<Any>>()
    val memberBindBranch: LiveData<Resource<Any>> get() = _memberBindBranch

    private val _cityList = MutableLiveData<Resource<List<ApiAreaBO>>>()
    val cityList: LiveData<Resource<List<ApiAreaBO>>> get() = _cityList

    /**
     * 加载附近停车场
     */
    fun loadNearbyParks(latitude: Double?, longitude: Double?) {
        // Unless both coordinates are present, no request is made and nearbyParks keeps its
        // previous value.
        if (latitude == null || longitude == null) return
        indexRepository.getParkList(getBranchId(), latitude, longitude, 1)
            .invoke(_nearbyParks)
    }

    /**
     * 加载广告
     */
    fun loadAdvertBanner() {
        indexRepository.getBannerList(getBranchId())
            .invoke(_banner)
        // Bottom ads are refreshed together with the banner; loadBottomAd can also be called on
        // its own.
        loadBottomAd()
    }


    /**
     * 加载区域列表和当前区域
     */
    fun loadAreaList(areaName: String?,cityName: String?){
        indexRepository.getCityList(areaName,cityName)
            .map { areaList ->
                val currentArea = getCurrentArea(areaList, null)
                // When no area matches, a placeholder with branchId -1 built from the given names
                // is posted instead, so observers always get an AreaVO and never null.
                currentArea?:AreaVO(-1,areaName,cityName)
            }
            .invoke(_areaSwitched)
    }
    /**
     * 在区域列表中查找当前区域
     */
    private fun getCurrentArea(areaList: List<ApiAreaBO>, parent: ApiAreaBO?): AreaVO? {
        // Searches depth first in list order, and the first match at any depth wins. With cities A
        // (no branch, child X with a branch) and B (with a branch), X is returned and B is never
        // checked.
        for (area in areaList) {
            //检测当前城市列表里面的所有城市
            isAreaHasBranch(area, parent)?.apply {
                return this
            }
        }
        return null
    }

    /**
     * 当前区域或其下级区域有机构时返回该区域
     */
    private fun isAreaHasBranch(area: ApiAreaBO, parent: ApiAreaBO?): AreaVO? {
        // An area that is not flagged as the current city is skipped together with all of its
        // children.
        if (!area.isCurrentCityIs) return null//必须为当前城市下的机构
        if (area.isHaveIsBranch) {
            // The parent's name goes in the slot that the fallback in loadAreaList fills with
            // cityName; for a top-level area it is null.
            return AreaVO(area.branchId, area.areaName, parent?.areaName)
        }
        if (area.children.isNullOrEmpty()) return null
        // Goes one level down with this area as the parent, and each child must carry the
        // current-city flag itself to match.
        return getCurrentArea(area.children, area)
    }


    /**
     * 停车卡列表
     */
    fun loadParkCards(){
        indexRepository.getCardList()
            .invoke(_cardList)
    }

    /**
     * 是不是需要补缴
     */
    fun loadIsNeedRepay(){
        indexRepository.isNeedRepay().invoke(_isNeedRepay)
    }


    /**
     * 获取底部广告
     */
    fun loadBottomAd() = indexRepository.getRecommendAdvert(getBranchId()).invoke(_recommendAdvert)


    /**
     * 会员和机构绑定
     */
    fun memberBindBranch(branchId:Long){
        // Only posts the outcome; it does not reload banners, ads or parks for the new branch.
        indexRepository.memberBindBranch(branchId).invoke(_memberBindBranch)
    }

    /**
     * 获取省和城市列表
     */
    fun loadCityList(){
        // Unlike loadAreaList, this calls getCityList with no arguments and posts the raw
        // ApiAreaBO tree without choosing an area.
        indexRepository.getCityList().invoke(_cityList)
    }


}
