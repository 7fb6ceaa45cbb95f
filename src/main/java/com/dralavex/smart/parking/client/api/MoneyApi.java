/*
 * Handles money: paying a business item from the balance, reading the current balance, and listing
 * the selectable pay amounts for a branch.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiPayAmountBO;
import com.dralavex.smart.parking.client.model.ApiPayResultBO;

import io.reactivex.Single;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Posts every argument, payAmount included, as a query parameter with no request body. Arguments
 * passed as null are omitted.
 */
public interface MoneyApi {
	/**
	 * 收银台
	 */
	@POST("api/money/paymet_balance")
	@Headers("Content-Type:application/json")
	Single<ApiResponse<ApiPayResultBO>> recharge(@Query("bizId")String bizId,
												 @Query("bizType")Integer bizType,
												 @Query("cardId")String cardId,
												 @Query("branchId")Long branchId,
												 @Query("payAmount")BigDecimal payAmount,
												 @Query("paymentMark")String paymentMark);

	/**
	 * Returns the balance as BigDecimal, which avoids binary floating-point rounding of money
	 * amounts.
	 */
	@GET("api/money/getMyBalance")
	Single<ApiResponse<BigDecimal>> getBalance();

	/**
	 * 支付金额列表
	 */
	@GET("api/money/pay_amount_list")
	Single<ApiResponse<List<ApiPayAmountBO>>> getPayAmountList(@Query("branchId") Long branchId);
}
