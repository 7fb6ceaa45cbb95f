package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiBankCardBO;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QuikPayBankControllerApi {
    /**
     * 认证银行卡
     */
    @GET("api/quikPayBank/auth_card")
    Single<ApiResponse<ApiBankCardBO>> authCardUsingGET(@Query("cardNo") String cardNo);

    /**
     * card 支付
     *
     * @param cardId     支付id
     * @param sn         sn
     * @param verifyCode 验证码
     */
    @GET("api/quikPayBank/quik_pay")
    Single<ApiResponse> bankCardPay(@Query("cardId") String cardId, @Query("sn") String sn, @Query("verifyCode") String verifyCode);

    /**
     * 绑定银行卡
     *
     * @param bankId     本地生产的银行卡的id
     * @param verifyCode 验证码
     */
    @GET("api/quikPayBank/bind_card")
    Single<ApiResponse> bindCard(@Query("id") String bankId, @Query("verifyCode") String verifyCode);


    /**
     * 绑定银行卡
     *
     * @param cardNo     银行卡卡号
     * @param idCard     身份证号
     * @param mobile     手机号
     * @param name       真实姓名
     * @param backCode   cvn
     * @param validMonth 月份
     * @param validYear  年
     * @param verifycode 验证码
     */
    @GET("api/quikPayBank/save_bank")
    Single<ApiResponse<String>> bindCardUsingGET(@Query("cardNo") String cardNo, @Query("idCard") String idCard, @Query("mobile") String mobile,
            @Query("name") String name, @Query("backCode") String backCode, @Query("validMonth") Integer validMonth,
            @Query("validYear") Integer validYear, @Query("verifycode") String verifycode);

    /**
     * 解绑银行卡
     *
     * @param cardId 卡id
     */
    @GET("api/quikPayBank/un_bind_card")
    Single<ApiResponse> bindCardUsingGET1(@Query("id") Integer cardId);

    /**
     * 我的银行卡列表
     *
     * @return List<ApiBankCardBO>
     */
    @GET("api/quikPayBank/list_card")
    Single<ApiResponse<List<ApiBankCardBO>>> listCardUsingGET();

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号
     * @return ApiResponse
     */
    @GET("api/quikPayBank/send_verify_code")
    Single<ApiResponse> sendVerifyCodeRx(@Query("phoneNumber") String phoneNumber);
}
