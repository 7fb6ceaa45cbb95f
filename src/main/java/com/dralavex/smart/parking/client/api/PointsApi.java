/*
 * Drives the points feature: daily sign-in, exchanging points by id, the task list, the points
 * summary, sign-in dates, and paged points logs and exchangeable coupons. Every method is a GET
 * returning a Single, and the paged lists take an ltTime query value.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiCouponBO;
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO;
import com.dralavex.smart.parking.client.model.ApiPointsTaskBO;
import com.dralavex.smart.parking.client.model.ApiScoreBO;
import com.dralavex.smart.parking.client.model.ApiSignDataBO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * clickSign returns ApiResponse<Object> with no typed data, while exchange returns a Long in its
 * data. getExchangeScoreList uses the listIntegral path, separate from the listLog path that
 * MemberApi pages.
 */
public interface PointsApi {
	/**
	 * 每日签到
	 */
	@GET("api/points/sign")
	Single<ApiResponse<Object>> clickSign();

	/**
	 * 积分兑换
	 */
	@GET("api/points/exchange")
	Single<ApiResponse<Long>> exchange(@Query("id") Long id);

	/**
	 * 积分任务列表
	 */
	@GET("api/points/getPointsTaskList")
	Single<ApiResponse<List<ApiPointsTaskBO>>> getPointTaskList();

	/**
	 * 积分明细
	 */
	@GET("api/points/getIntegralDetail")
	Single<ApiResponse<ApiPointsDetailBO>> getPointDetail();

	/**
	 * 签到日期列表
	 */
	@GET("api/points/getSignDateList")
	Single<ApiResponse<List<ApiSignDataBO>>> getSignDate();

	/**
	 * 积分明细列表
	 */
	@GET("api/points/listIntegral")
	Single<PageApiResponse<ApiScoreBO>> getExchangeScoreList(@Query("ltTime") Long ltTime);

	/**
	 * 积分兑换优惠券列表
	 */
	@GET("api/points/listPointsExchangeCoupon")
	Single<PageApiResponse<ApiCouponBO>> getExchangeCouponList(@Query("ltTime") Long ltTime);

}
