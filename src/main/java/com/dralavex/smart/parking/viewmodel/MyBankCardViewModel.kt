/*
 * Backs the bank card screens: listing bound cards, looking up a card by number, starting a bind,
 * confirming it with an SMS code, sending codes, unbinding and paying by card. Each public method
 * first checks or normalizes its input, then finds the shared BankCardRepository in modelList,
 * creating and registering it on first use. It hands that repository's call, together with the
 * method's own MutableLiveData, to invoke. Failed input checks go out through sendError and return
 * before any request, so the result LiveData is left untouched.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.blankj.utilcode.util.RegexUtils
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.BankCardRepository
import com.yizisu.basemvvm.mvvm.MvvmModel

class MyBankCardViewModel : BaseViewModel() {

    //所有绑定的银行卡
    private val _bankListCardData = MutableLiveData<Resource<List<ApiBankCardBO>>>()
    val bankListCardData: MutableLiveData<Resource<List<ApiBankCardBO>>> get() = _bankListCardData

    fun getMyBankCardList() {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        // The repository is created lazily and then reused: the first call of any method here adds
        // it to modelList, and later calls find that same instance. Its modelErrorLiveData is
        // wired to viewModelErrorLiveData only at creation. newInstance needs a public no-argument
        // constructor.
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository
        invoke(bankCardRepository.listCardUsingGET(), _bankListCardData)
    }

    //验证银行卡信息
    private val _bankInfoData = MutableLiveData<Resource<ApiBankCardBO>>()
    val bankInfoData get() = _bankInfoData
    fun queryBankInfoByNumber(cardNumber: String?) {
        // Null, empty or whitespace-only input such as "   " stops here with a message and sends
        // no request.
        if (cardNumber.isNullOrBlank()) {
            sendError("请输入银行卡号")
            return
        }
        // Spaces from formatted input are removed before the lookup, so "1234 5678 9012" is sent
        // as "123456789012".
        val replaceCardNum = cardNumber.replace(" ", "")
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository
        invoke(bankCardRepository.authCardUsingGET(replaceCardNum), _bankInfoData)
    }


    //绑定银行卡
    private val _bankBindData = MutableLiveData<Resource<String>>()
    val bankBindData get() = _bankBindData
    fun addBankCard(
        bindCardBean: BankCardRepository.BindCardBean
    ) {
        // The checks run in order: name, then 18-character ID card, then mobile. The first one
        // that fails sends its message and returns, so only one error shows at a time.
        if (TextUtils.isEmpty(bindCardBean.name)) {
            sendError("请输入持卡人姓名")
            return
        }
        if (!RegexUtils.isIDCard18(bindCardBean.idCard)) {
            sendError("请输入正确的身份证号")
            return
        }

        if (!RegexUtils.isMobileSimple(bindCardBean.mobile)) {
            sendError("请输入正确的手机号")
            return
        }
        // The card number is not validated, only stripped of spaces, and a null stays null. The
        // bean is changed in place, so the caller's object also holds the stripped number.
        bindCardBean.cardNo = bindCardBean.cardNo?.replace(" ", "")
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository
        invoke(bankCardRepository.bindCardUsingGET(bindCardBean), _bankBindData)
    }

    // 短信确认绑定银行卡
    private val _bankBindSuccessData = MutableLiveData<Resource<Any>>()
    val bankBindSuccessData get() = _bankBindSuccessData
    fun bindCard(cardId: String?, verifyCode: String?) {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository

        // A null cardId or verifyCode throws NullPointerException here, after the repository is
        // registered but before any request is made.
        invoke(
            bankCardRepository.bindCard(cardId!!, verifyCode!!),
            _bankBindSuccessData
        )
    }


    //发送验证码
    private val _envSendVerifyCode = MutableLiveData<Resource<Any>>()
    val envSendVerifyCode: LiveData<Resource<Any>> get() = _envSendVerifyCode

    fun sendVerifyCode(phone: String) {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository

        // The phone is passed exactly as given, with none of the format checks that addBankCard
        // applies.
        invoke(bankCardRepository.sendVerifyCodeRx(phone), _envSendVerifyCode)
    }


    //解绑银行卡
    private val _unBindBankCard = MutableLiveData<Resource<Any>>()
    val unBindBankCard: LiveData<Resource<Any>> get() = _unBindBankCard
    fun unBindBankCard(bankBo: ApiBankCardBO) {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository

        // The card's id is converted with toInt before it is passed to the unbind request.
        invoke(bankCardRepository.bindCardUsingGET1(bankBo.id.toInt()), _unBindBankCard)
    }

    // 银行卡支付
    private val _bankPayResult = MutableLiveData<Resource<Any>>()
    val bankPayResult: LiveData<Resource<Any>> get() = _bankPayResult
    fun bankCardPay(cardId: String?, sn: String?, code: String?) {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository

        // A null cardId, sn or code throws NullPointerException here, before any payment request
        // is made.
        invoke(bankCardRepository.bankCardPay(cardId!!, sn!!, code!!), _bankPayResult)
    }
}
