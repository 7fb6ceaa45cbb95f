/*
 * Reads the user's parking records and acts on them: a list filtered by status, ltTime and
 * parkingType, detail by order code, paying overdue orders, and rating an order. All four go over
 * GET with query parameters.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO;
import com.dralavex.smart.parking.client.model.ApiPayResultBO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * payOverdueOrders sends its orderCode argument under the plural name orderCodes. ratingOrder
 * returns ApiResponse<Object>, so its data carries no typed result.
 */
public interface ParkingRecordApi {

	/**
	 * 停车记录列表
	 */
	@GET("api/parkingRecord/record_list")
	Single<ApiResponse<List<ApiParkingRecordBO>>> getParkingRecordList(@Query("status")Integer status,
			@Query("ltTime")Long ltTime, @Query("parkingType") Integer parkingType);

	/**
	 * 停车记录详情
	 */
	@GET("api/parkingRecord/record_detail")
	Single<ApiResponse<ApiParkingRecordBO>> getParkingRecordDetail(@Query("orderCode")String orderCode);

	/**
	 * 支付欠费
	 */
	@GET("api/parkingRecord/over_pay")
	Single<ApiResponse<ApiPayResultBO>> payOverdueOrders(@Query("orderCodes")String orderCode,
														 @Query("cardId")Long cardId,
															  @Query("paymentMark")String paymentMark);

	/**
	 * 评价订单
	 */
	@GET("api/parkingRecord/evaluate_order")
	Single<ApiResponse<Object>> ratingOrder(@Query("evaluateLevel") Integer level,@Query("id")Long id);

}
