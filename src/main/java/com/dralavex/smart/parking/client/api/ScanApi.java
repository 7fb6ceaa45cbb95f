/*
 * Looks up and pays parking orders by plate: listing orders for a number plate, fetching one order
 * by plate and parking code, and paying an order with a payment mark.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiPayResultBO;
import com.dralavex.smart.parking.client.model.ApiRoadOrderBO;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getOrderListByNumberPlate returns an Observable instead of a Single. With Retrofit's RxJava
 * adapter it emits one response and then completes, so it can be chained with Observable
 * operators.
 */
public interface ScanApi {
	/**
	 * 根据车牌号查询停车订单列表
	 */
	@GET("api/scan/list_parking_order")
	Observable<ApiResponse<List<ApiRoadOrderBO>>> getOrderListByNumberPlate(@Query("numberPlate")String numberPlate);
	/**
	 * 停车订单详情
	 */
	@GET("api/scan/get_parking_order")
	Single<ApiResponse<ApiRoadOrderBO>> getOrderDetail(@Query("numberPlate")String numberPlate, @Query("parkingCode")String orderCode);

	/**
	 * 支付停车订单
	 */
	@POST("api/scan/paymet")
	@Headers("Content-Type:application/json")
	Single<ApiResponse<ApiPayResultBO>> payOrder(@Query("orderCode")String orderCode,
												   @Query("paymentMark")String paymentMark);

}
