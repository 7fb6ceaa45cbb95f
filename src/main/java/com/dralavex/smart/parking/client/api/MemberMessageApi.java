/*
 * Pages site messages and activity news for the member. Both calls use POST, with ltTime (and
 * type, for news) carried in the query string rather than in a body.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiMemberImageSMSBO;
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO;

import io.reactivex.Single;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both results come back as PageApiResponse, and a null ltTime or type is left out of the URL.
 */
public interface MemberMessageApi {

	/**
	 * 站内信列表
	 * */
	@POST("api/memberMessage/list")
	@Headers("Content-Type:application/json")
	Single<PageApiResponse<ApiMemberMessageBO>> getMemberMessageList(@Query("ltTime") Long ltTime);

	/**
	 * 活动资讯列表
	 * */
	@POST("api/memberMessage/listNews")
	@Headers("Content-Type:application/json")
	Single<PageApiResponse<ApiMemberImageSMSBO>> getMemberActivityList(@Query("ltTime") Long ltTime,
                                                                       @Query("type") Integer type);
}
