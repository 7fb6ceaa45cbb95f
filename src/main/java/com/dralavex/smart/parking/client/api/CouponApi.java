/*
 * Fetches one page of the user's coupons as a PageApiResponse, filtered by the ltTime and type
 * query values. A null argument is omitted from the URL.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiCouponBO;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CouponApi {
	/**
	 * 优惠券列表
	 * */
	@GET("api/usercoupon/list")
	Single<PageApiResponse<ApiCouponBO>> getCouponList(@Query("ltTime") Long ltTime,
													 @Query("type") Integer type);
}
