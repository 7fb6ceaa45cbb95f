package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.QuikPayBankControllerApi
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Completable
import io.reactivex.Single

/** Bank cards for quick pay: look up, bind (then confirm by SMS code), list, unbind, pay. */
class BankCardRepository : BaseRepository() {
    private val bankApi = ApiFactory.createApiWithToken(QuikPayBankControllerApi::class.java)

    /** What the add-card form collects; validMonth and validYear are the digits typed as month/year. */
    data class BindCardBean(
            var cardNo: String?,
            var idCard: String?,
            var mobile: String?,
            var name: String?,
            var backCode: String?,
            var validMonth: String?,
            var validYear: String?,
            var validCode: String?
    )

    fun listCardUsingGET(): Single<List<ApiBankCardBO>> = bankApi.listCardUsingGET().map(ApiMapper.createSingle())

    fun authCardUsingGET(cardNo: String): Single<ApiBankCardBO> = bankApi.authCardUsingGET(cardNo).map(ApiMapper.createSingle())

    /** Saves the card; gives the id of the card to confirm with bindCard. */
    fun bindCardUsingGET(bean: BindCardBean): Single<String> = bankApi.bindCardUsingGET(bean.cardNo, bean.idCard, bean.mobile,
            bean.name, bean.backCode, bean.validMonth?.toIntOrNull(), bean.validYear?.toIntOrNull(), bean.validCode)
            .map(ApiMapper.createSingle())

    fun bindCard(cardId: String, verifyCode: String): Completable =
            bankApi.bindCard(cardId, verifyCode).flatMapCompletable(ApiMapper.createCompletable())

    fun sendVerifyCodeRx(phone: String): Completable = bankApi.sendVerifyCodeRx(phone).flatMapCompletable(ApiMapper.createCompletable())

    /** Unbinds the card. */
    fun bindCardUsingGET1(cardId: Int): Completable = bankApi.bindCardUsingGET1(cardId).flatMapCompletable(ApiMapper.createCompletable())

    fun bankCardPay(cardId: String, sn: String, code: String): Completable =
            bankApi.bankCardPay(cardId, sn, code).flatMapCompletable(ApiMapper.createCompletable())
}
