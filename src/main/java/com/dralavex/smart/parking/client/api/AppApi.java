/*
 * Declares two Retrofit GET calls whose RxJava Singles emit the server envelope ApiResponse
 * wrapping an image record.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ImgBo;
import com.dralavex.smart.parking.client.model.InitImgBO;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppApi {
	/**
	 * 启动页广告
	 */
	@GET("api/app/launch_advert")
	Single<ApiResponse<ImgBo>> getLaunchAdvert();

	/**
	 * 按类型取广告（5 订单，6 充值）
	 */
	@GET("api/app/advert")
	Single<ApiResponse<InitImgBO>> getAdvertUsingGET(@Query("type") Integer type);
}
