/*
 * Pages through the user's coupons of a chosen type. It can instead load the coupons usable on one
 * exit order. Both paths write the same paged LiveData.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.CouponRepository
import com.dralavex.smart.parking.repository.ParkRepository

/**
 * @describe 优惠券页 ViewModel
 */
class CouponListViewModel : PageViewModel() {
    /**
     * Coupon type sent by load. Set it before paging starts, since load reads it on every page.
     */
    var type = 1

    private val couponRepository = CouponRepository()  // 优惠券仓库层
    private val parkRepository = ParkRepository()  // 停车场仓库层

    private val _couponList = MutableLiveData<PageResource<List<ApiCouponBO>>>()  // 优惠券列表
    val couponList: LiveData<PageResource<List<ApiCouponBO>>> = _couponList

    /**
     * 获取优惠券列表
     */
    override fun load(ltTime: Long?, isFirst: Boolean) {

        couponRepository.getCouponList(type, ltTime).invoke(_couponList, isFirst)
    }


    /**
     * 获取当前离场订单可用优惠券列表
     */
    fun loadOrderCouponList(orderCode: String, type: Int) {
        // Always passes true as isFirst, so the order's coupons are written into _couponList as a
        // first page.
        parkRepository.getOrderCouponList(orderCode, type)
                .invoke(_couponList, true)
    }
}
