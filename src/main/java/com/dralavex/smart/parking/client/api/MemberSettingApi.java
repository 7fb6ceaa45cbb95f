/*
 * Backs the settings screens: paged parking guides by the sort value, feedback submitted as a JSON
 * body, paged feedback history, and the about-us record. getFeedbackRecordList sends its lastId
 * argument under the query name ltTime. Each method returns a Single, so requests go out only when
 * subscribed.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiAboutUsBO;
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackBO;
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackSaveVO;
import com.dralavex.smart.parking.client.model.ApiUserGuideBO;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 设置
 */
public interface MemberSettingApi {

	/**
	 * 停车指南
	 * */
	@GET("api/memberSetting/instructions")
	Single<PageApiResponse<ApiUserGuideBO>> getGuideList(@Query("sort") Integer sort);

	/**
	 * 提交反馈
	 * */
	@POST("api/memberSetting/saveFeedback")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> sendFeedback(@Body ApiMemberFeedbackSaveVO feedbackSave);

	/**
     * 反馈记录列表数据
     *
     * @param lastId lastId
     * @param type   类型
     */
    @GET("api/memberSetting/listFeedback")
    Single<PageApiResponse<ApiMemberFeedbackBO>> getFeedbackRecordList(@Query("ltTime") Long lastId,
																	   @Query("type") Integer type);


	/**
	 * Takes no parameters and returns a single ApiAboutUsBO wrapped in ApiResponse.
	 */
	@GET("api/memberSetting/selectAbout")
	Single<ApiResponse<ApiAboutUsBO>> getAboutUs();
}
