/*
 * Backs the points exchange screen: a paged list of exchangeable coupons, the user's info, and an
 * exchange action. load overrides the PageViewModel hook, passing the ltTime cursor to the coupon
 * query and isFirst to invoke, with the results going into _couponList. Exchange and user info
 * subscribe directly with xsubscribe: each first marks its LiveData as loading, then sets success
 * or error from the callback.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.PointsRepository

// 积分兑换
class MyScoreViewModel : PageViewModel() {
    private val scoreRepository = PointsRepository() // 积分
    private val accountRepository = AccountRepository() // 用户信息

    override fun load(ltTime: Long?, isFirst: Boolean) {
        invoke(scoreRepository.getExchangeCouponList(ltTime), _couponList, isFirst)
    }

    // 优惠券列表
    private val _couponList = MutableLiveData<PageResource<List<ApiCouponBO>>>()
    val couponList: LiveData<PageResource<List<ApiCouponBO>>> get() = _couponList

    // 个人信息
    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>> get() = _userInfo

    //积分兑换
    private val _envExchange = MutableLiveData<Resource<Long>>()
    val envExchange: LiveData<Resource<Long>> get() = _envExchange

    fun exchange(id: Long) {
        // Every exchange writes the same _envExchange. A second exchange started before the first
        // finishes therefore overwrites its state, and the observer sees whichever result arrives
        // last.
        loading(_envExchange)
        scoreRepository.exchange(id).xsubscribe({
            success(_envExchange, it)
        }, {
            error(_envExchange, it)
        })
    }

    // 用户信息
    fun loadUserInfo() {
        // This path does not use invoke. It sets the loading, success and error states on
        // _userInfo itself.
        loading(_userInfo)
        accountRepository.getUserInfo().xsubscribe({
            success(_userInfo, it)
        }, {
            error(_userInfo, it)
        })
    }
}
