/*
 * Declares the Retrofit endpoints for the user's cars and real-name authentication: listing,
 * binding, unbinding, authenticating and defaulting plates, plus a plate-prefix lookup by city
 * name. Each call returns an RxJava Single. Nothing is sent until a caller subscribes, and each
 * subscription yields one ApiResponse or an error.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.bean.ApiCarBO;
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationBO;
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationSaveVO;
import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiCarManageBO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Most paths are relative and resolve under the Retrofit base URL. getPlatePrefix starts with a
 * slash, so it resolves from the host root and drops any path in the base URL. Query arguments
 * passed as null are left off the request.
 */
public interface CarManageApi {
	/**
	 * 删除车牌号
	 * @param carId carId
	 */
	@DELETE("api/carManage/untie")
	Single<ApiResponse> removeCar(
			@Query("carId")Long carId);

	/**
	 * 获取你的车辆列表
	 * */
	@GET("api/carManage/list")
	Single<ApiResponse<List<ApiCarManageBO>>> getCarList();

	/**
	 * 获取车牌号首字母
	 * */
	@GET("/api/carManage/get_car_prefix")
	Single<ApiResponse<String>> getPlatePrefix(
			@Query("cityName") String cityName);

	/**
	 * 绑定车牌号
	 */
	@POST("api/carManage/save")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> addCar(
			@Query("defaultIs") Boolean defaultIs,
			@Query("newEnergyCarIs") Boolean newEnergyCarIs,
			@Query("numberPlate") String numberPlate);

	/**
	 * 认证车牌号
	 * */
	@POST("api/carManage/authCar")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> authCar(
			@Query("driveBackImage") String driveBackImage,
			@Query("driveImage") String driveImage,
			@Query("numberPlate") String numberPlate
	);

	/**
	 * 查询车牌详情
	 */
	@GET("api/carManage/select")
	Single<ApiResponse<ApiCarManageBO>> getCarDetail(
			@Query("carId")Long carId);

	/**
	 * 设置默认车牌
	 * @param carId 车牌id
	 */
	@POST("api/carManage/default")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> setDefaultCar(
			@Query("carId") Long carId);


	/**
	 * 认证信息查询
	 */
	@GET("api/realNameAuthentication/real_name_detail")
	Single<ApiResponse<ApiRealNameAuthenticationBO>> detailUsingGET2();

	/**
	 * Posts the realNameAuthentication object as the JSON request body. The car methods here send
	 * their data as query parameters instead.
	 */
	@POST("api/realNameAuthentication/real_name_authentication")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> saveUsingPOST1(@Body ApiRealNameAuthenticationSaveVO realNameAuthentication);



	/**
	 * Reads a car list from the scan path rather than carManage, and returns ApiCarBO items
	 * instead of ApiCarManageBO.
	 */
	@GET("api/scan/listCar")
	Single<ApiResponse<List<ApiCarBO>>> listCarUsingGET();

}
