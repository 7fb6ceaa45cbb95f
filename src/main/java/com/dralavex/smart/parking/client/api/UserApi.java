/*
 * Covers electronic coupons and logout: paging coupon logs by ltTime and type, redeeming a code
 * for a BigDecimal value, transferring an amount to a mobile number, and logging out.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.bean.ElectronicRecordBO;
import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;

import io.reactivex.Single;

import java.math.BigDecimal;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All four calls are GET requests, and transferUsingGET puts its BigDecimal value into the query
 * string.
 */
public interface UserApi {

	/**
	 * 获取电子券记录列表
	 */
	@GET("api/member/electronicCouponLog")
	Single<PageApiResponse<ElectronicRecordBO>> electronicCouponLogUsingGET(@Query("ltTime") Long ltTime, @Query("type") Integer type);

	/**
	 * 兑换电子券
	 */
	@GET("api/electronic/coupon/exchange")
	Single<ApiResponse<BigDecimal>> exchangeUsingGET(@Query("code") String code);

	/**
	 * 登出
	 */
	@GET("api/logout")
	Single<ApiResponse> logout();

	/**
	 * 转赠电子券
	 *
	 * @param mobile 手机号
	 * @param value  金额
	 */
	@GET("api/electronic/coupon/transfer")
	Single<ApiResponse> transferUsingGET(@Query("mobile") String mobile, @Query("value") BigDecimal value);

}
