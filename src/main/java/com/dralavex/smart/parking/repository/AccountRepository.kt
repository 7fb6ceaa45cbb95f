/*
 * Wraps the member and member-bill HTTP APIs as RxJava Single and Completable streams, and passes
 * most responses through an ApiMapper mapper before subscribers see them. Third-party login,
 * verification codes and password recovery go through the client built without a token, while the
 * other member calls use the token clients. Password login instead runs an OAuth2 password grant
 * and hands the resulting token to ApiFactory. The payment option list is derived from a fresh
 * getUserInfo call.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.api.AuthCredentials
import com.dralavex.smart.parking.client.ApiClient
import com.dralavex.smart.parking.client.api.MemberApi
import com.dralavex.smart.parking.client.api.MemberBillApi
import com.dralavex.smart.parking.client.model.ApiMemberBillBO
import com.dralavex.smart.parking.client.model.ApiMemberUpdateVO
import com.dralavex.smart.parking.client.model.ApiShareConfigBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.client.model.ThirdPartyBoundModileBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import com.dralavex.smart.parking.vo.PaymentVO
import io.reactivex.Completable
import io.reactivex.Single
import java.math.BigDecimal
import java.util.Date
import javax.security.auth.login.LoginException
import org.apache.oltu.oauth2.client.OAuthClient
import org.apache.oltu.oauth2.client.URLConnectionClient
import org.apache.oltu.oauth2.client.request.OAuthClientRequest
import org.apache.oltu.oauth2.common.exception.OAuthProblemException
import org.apache.oltu.oauth2.common.exception.OAuthSystemException
import org.apache.oltu.oauth2.common.message.types.GrantType

/**
 * Each API client defaults to one built by ApiFactory, so callers can pass their own clients in
 * place of the real ones.
 */
class AccountRepository(
        private val memberApi: MemberApi = ApiFactory.createApiWithToken(MemberApi::class.java),
        private val memberNoTokenApi: MemberApi = ApiFactory.createApiWithoutToken(MemberApi::class.java),
        private val memberBillApi: MemberBillApi = ApiFactory.createApiWithToken(MemberBillApi::class.java)
) : BaseRepository() {
    fun bindThirdParty(openid: String, accessToken: String, type: String): Completable {
        return memberApi.bindThirdParty(accessToken, openid, type)
                .flatMapCompletable(ApiMapper.createCompletable())
    }

    fun getUserInfo(): Single<ApiUserInfoBO> {
        return memberApi.getUserInfo().map(ApiMapper.create())
    }

    // 第三方登陆
    fun loginByThirdParty(accessToken: String, openid: String, type: String): Single<String> {
        // Uses the client without a token, since this call is what yields a token string.
        return memberNoTokenApi.loginByThirdParty(accessToken, openid, type)
                .map(ApiMapper.createSingle())
    }

    fun login(mobile: String, validCode: String): Single<String> {
        // Wrapping the credentials in Single.just and doing the grant inside flatMap defers the
        // blocking HTTP token request until subscription, on whatever scheduler the subscriber
        // chooses.
        return Single.just(AuthCredentials(mobile, validCode))
                .flatMap { credentials ->
                    try {
                        // Builds an OAuth2 password-grant request whose body carries the mobile
                        // number as username and the verification code as password.
                        val request = OAuthClientRequest
                                .tokenLocation(ApiClient.myTokenUrl)
                                .setClientId("YOUR_CLIENT_ID")
                                .setClientSecret("YOUR_CLIENT_SECRET")
                                .setUsername(credentials.username)
                                .setPassword(credentials.password)
                                .setGrantType(GrantType.PASSWORD)
                                .buildBodyMessage()

                        val oAuthClient = OAuthClient(URLConnectionClient())
                        // Synchronous network call; either exception below ends the stream with an
                        // error instead of a token.
                        val tokenResponse = oAuthClient.accessToken(request)
                        oAuthClient.shutdown()
                        // The token is stored in ApiFactory before it is emitted, so a subscriber
                        // reacting to the result already finds it there.
                        ApiFactory.setAccessToken(tokenResponse.accessToken)
                        Single.just(tokenResponse.accessToken)
                    } catch (e: OAuthSystemException) {
                        e.printStackTrace()

                        // System-level OAuth failures are passed on unchanged.
                        Single.error<String>(e)
                    } catch (e: OAuthProblemException) {
                        e.printStackTrace()

                        // A problem reported by the token endpoint becomes a LoginException
                        // carrying the server's description.
                        Single.error<String>(LoginException(e.description))
                    }
                }
    }

    fun unbindThirdParty(type: String): Completable {
        return memberApi.unbindThirdParty(type)
                .flatMapCompletable(ApiMapper.createCompletable())
    }

    fun sendVerifyCode(phone: String): Completable {
        return memberNoTokenApi.sendVerifyCodeRx(phone).flatMapCompletable(ApiMapper.createCompletable())
    }


    /**
     * 获取分享参数配置
     */
    fun getShareConfig(): Single<ApiShareConfigBO> {
        return memberApi.shareConfig.map(ApiMapper.createSingle<ApiShareConfigBO>())
    }

    /**
     * 获取账单
     */
    fun getBillList(type: Int?, ltTime: Long? = null): Single<List<ApiMemberBillBO>> {
        // ltTime defaults to null and is sent with the type filter; the page mapper reduces the
        // response to a plain list.
        return memberBillApi.getBillList(ltTime, type).map(ApiMapper.createPageSingle<ApiMemberBillBO>())
    }

    /**
     *  修改电话
     */
    fun changePhone(phone: String, verifyCode: String): Completable {
        return memberApi.changePhone(phone, verifyCode).flatMapCompletable(ApiMapper.createCompletable())
    }

    /***
     * 修改头像
     */
    fun modifyAvatar(avatar: String): Completable {
        return memberApi.modifyAvatar(avatar).flatMapCompletable(ApiMapper.createCompletable())
    }

    /**
     * 修改个人信息
     */
    fun modifyUserInfo(birthday: Date?, sex: Int?, name: String?): Completable {
        // Every field is assigned, so a null argument is sent as null rather than being left out
        // of the update object.
        val vo = ApiMemberUpdateVO()
        vo.birthdate = birthday
        vo.sex = sex
        vo.nickname = name
        return memberApi.updateUserInfo(vo).flatMapCompletable(ApiMapper.createCompletable())
    }

    /**
     * 找回密码
     */
    fun modifyPassword(phone: String, password: String, verifyCode: String): Single<Any> {
        // This recovery overload needs phone and code and uses the client without a token, unlike
        // the overload below.
        return memberNoTokenApi.modifyPassword(phone, password, verifyCode).map(ApiMapper.createNullSingle())
    }

    /**
     * 修改密码
     */
    fun modifyPassword(password: String): Completable {
        // This overload sends only the new password and relies on the token client for identity.
        return memberApi.modifyPassword(password).flatMapCompletable(ApiMapper.createCompletable())
    }

    /**
     * 第三方绑定手机号
     */
    fun bindPhone(phone: String, verifyCode: String): Single<ThirdPartyBoundModileBO> {
        return memberApi.bindPhone(phone, verifyCode).map(ApiMapper.createSingle())
    }


    /**
     * 支付选项列表
     */
    fun getPayments(cost: BigDecimal = BigDecimal.ZERO): Single<List<PaymentVO>> =
            getUserInfo()
                    .map { userInfo ->
                        val payments = mutableListOf<PaymentVO>()

                        payments.add(PaymentVO().apply {
                            name = "余额"
                            balance = userInfo.balance
                            // The comparison is strict and done in float, so balance 10.00 against
                            // cost 10.00 gives 10.0 > 10.0, false, and the option is disabled;
                            // with the default cost of zero any positive balance enables it. A
                            // null balance makes !! throw, which fails the Single.
                            enabled = balance!!.toFloat() > cost.toFloat()
                            iconRes = R.drawable.ic_payment_balance
                            description = "账户余额${userInfo.balance}"
                            mark = "balance"
                        })
                        payments.add(PaymentVO().apply {
                            name = "电子券"
                            electronicCouponBalance = userInfo.electronicCouponBalance
                            // The electronic coupon option follows the same strict rule against
                            // the same cost, using its own balance.
                            enabled = electronicCouponBalance!!.toFloat() > cost.toFloat()
                            iconRes = R.drawable.ic_payment_electronic_coupons
                            description = "账户余额${userInfo.electronicCouponBalance}"
                            mark = "electronic_coupon"
                        })

                        // The external payment channels are always enabled, whatever the cost or
                        // balances are.
                        payments.add(
                                PaymentVO().apply {
                                    name = "支付宝支付"
                                    enabled = true
                                    iconRes = R.drawable.ic_payment_alipay
                                    mark = "alipay_app"
                                })
                        payments.add(
                                PaymentVO().apply {
                                    name = "微信支付"
                                    enabled = true
                                    iconRes = R.drawable.ic_payment_wxpay
                                    mark = "wx_app"
                                })

                        payments.add(
                                PaymentVO().apply {
                                    name = "银行卡"
                                    enabled = true
                                    iconRes = R.drawable.ic_union_pay
                                    description = "添加银行卡 >"
                                    mark = "quik_pay"
                                })

                        // The list always holds five entries in fixed order: balance, electronic
                        // coupon, Alipay, WeChat Pay, bank card; mark is the identifier of each
                        // option.
                        payments
                    }
}
