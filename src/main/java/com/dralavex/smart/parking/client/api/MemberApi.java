package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.PageApiResponse;
import com.dralavex.smart.parking.client.model.ApiMemberUpdateVO;
import com.dralavex.smart.parking.client.model.ApiScoreBO;
import com.dralavex.smart.parking.client.model.ApiShareConfigBO;
import com.dralavex.smart.parking.client.model.ApiUserInfoBO;
import com.dralavex.smart.parking.client.model.ThirdPartyBoundModileBO;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 个人中心.会员管理
 *
 */
public interface MemberApi {
	/**
	 * 第三方登录
	 */
	@POST("api/member/third_party_login")
	@Headers("Content-Type:application/json")
	Single<ApiResponse<String>> loginByThirdParty(@Query("accessToken") String accessToken, @Query("openId") String openId,
												  @Query("third_party_type") String third_party_type);

	/**
	 * 绑定手机号
	 */
	@POST("api/member/bound_mobile")
	@Headers("Content-Type:application/json")
	Single<ApiResponse<ThirdPartyBoundModileBO>> bindPhone(
                                                       @Query("mobile") String mobile,
														   @Query("verifycode") String vertifiCode);

	/**
	 * 绑定第三方账号
	 */
	@POST("api/member/bound_third_party")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> bindThirdParty(
                                       @Query("accessToken") String accessToken,
									   @Query("openId") String openId,
									   @Query("third_party_type") String third_party_type);

	/**
	 * 解绑第三方账号
	 */
	@POST("api/member/unbundled_third_party")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> unbindThirdParty(@Query("third_party_type") String third_party_type);

	/**
	 * 查看个人信息
	 *
	 * @return ApiResponse<ApiUserInfoBO>
	 */
	@GET("api/member/getMyInfo")
	Single<ApiResponse<ApiUserInfoBO>> getUserInfo();

	/**
	 * 修改个人信息
	 *
	 * @return ApiResponse
	 */
	@POST("api/member/updateInfo")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> updateUserInfo(@Body ApiMemberUpdateVO memberUpdate);

	/**
	 * 修改头像
	 *
	 * @return ApiResponse
	 */
	@GET("api/member/modify_user_head")
	Single<ApiResponse> modifyAvatar(@Query("headImgUrl") String headImgUrl);

	/**
	 * 发送手机验证码 RxJava
	 *
	 * @param phoneNumber 手机号
	 * @return ApiResponse
	 */
	@GET("api/member/sendModileVerifycode")
	Single<ApiResponse> sendVerifyCodeRx(@Query("phoneNumber") String phoneNumber);

	/**
	 * 根据旧密码修改密码
	 *
	 * @return ApiResponse
	 */
	@POST("api/member/update_password_by_password")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> modifyPassword(@Query("password") String password);

	/**
	 * 根据手机号修改密码
	 *
	 * @return ApiResponse
	 */
	@POST("api/member/update_password_by_mobile")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> modifyPassword(@Query("mobile") String mobile,
			@Query("password") String password,
			@Query("verifycode") String verifycode);


	/**
	 * 修改手机号
	 */
	@POST("api/member/update_mobile")
	@Headers("Content-Type:application/json")
	Single<ApiResponse> changePhone(@Query("mobile") String mobile, @Query("verifycode") String vertifiCode);


	/**
	 * 分享设置
	 */
	@GET("api/member/get_share_config")
	@Headers("Content-Type:application/json")
	Single<ApiResponse<ApiShareConfigBO>> getShareConfig();


	/**
	 * 积分明细列表
	 */
	@GET("api/points/listLog")
	Single<PageApiResponse<ApiScoreBO>> getScoreList(@Query("ltTime") Long ltTime);
}
