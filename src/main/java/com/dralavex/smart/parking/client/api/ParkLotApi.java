/*
 * Queries parking: a lot list filtered by coordinates, branch and name, one lot's detail for a
 * given position, and the spaces in a lot by its id.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiLotBO;
import com.dralavex.smart.parking.client.model.ApiParkBO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Latitude and longitude are boxed Doubles, so callers may pass null, and Retrofit then leaves
 * them out of the request.
 */
public interface ParkLotApi {

	/**
	 * 停车场列表
	 * */
	@GET("api/parkLot/park_list")
	Single<ApiResponse<List<ApiParkBO>>> getParkList(@Query("latitude") Double latitude,@Query("longitude") Double longitude,
													 @Query("branchId") Long branchId, @Query("name") String name);

	/**
	 * 停车场详情
	 * */
	@GET("api/parkLot/park_detail")
	Single<ApiResponse<ApiParkBO>> getParkDetail(@Query("id") Long id,@Query("latitude") Double latitude,
												 @Query("longitude") Double longitude);

	/**
	 * 车位列表
	 * */
	@GET("api/parkLot/lot_list")
	Single<ApiResponse<List<ApiLotBO>>> getLotList(@Query("id") Long id);
}
