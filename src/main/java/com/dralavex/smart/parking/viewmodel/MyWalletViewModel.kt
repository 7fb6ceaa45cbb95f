/*
 * Backs the wallet screen: the balance, the user info and the list of bound cards. Balance and
 * user info use repositories held in fields. The card list uses the BankCardRepository that is
 * lazily registered in modelList, with its modelErrorLiveData set to viewModelErrorLiveData when
 * it is created. Each load writes only its own LiveData, so the three can be called in any order
 * and repeated to refresh.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.BankCardRepository
import com.dralavex.smart.parking.repository.MoneyRepository
import com.yizisu.basemvvm.mvvm.MvvmModel
import java.math.BigDecimal

// 钱包
class MyWalletViewModel : BaseViewModel() {
    private val accountRepository = AccountRepository()
    private val moneyRepository = MoneyRepository()

    // 余额
    private val _balance = MutableLiveData<Resource<BigDecimal>>()
    val balance: LiveData<Resource<BigDecimal>> get() = _balance
    // 用户信息
    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>> get() = _userInfo

    // 用户余额
    fun loadBalance() {
        // The balance arrives as BigDecimal, so the amount keeps exact decimal digits instead of a
        // binary floating-point value.
        invoke(moneyRepository.getBalance(), _balance)
    }

    fun loadUserInfo() {
        invoke(accountRepository.getUserInfo(), _userInfo)
    }


    //所有绑定的银行卡
    private val _bankListCardData = MutableLiveData<Resource<List<ApiBankCardBO>>>()
    val bankListCardData: MutableLiveData<Resource<List<ApiBankCardBO>>> get() = _bankListCardData

    fun getMyBankCardList() {
        // 复用已有的仓库，没有则新建并注册
        var model: MvvmModel? = modelList.firstOrNull { it is BankCardRepository }
        // Only the first call creates and registers the repository. Later calls find it in
        // modelList and reuse it.
        if (model == null) {
            model = BankCardRepository::class.java.newInstance()
            modelList.add(model)
            model.modelErrorLiveData = viewModelErrorLiveData
        }
        val bankCardRepository = model as BankCardRepository
        invoke(bankCardRepository.listCardUsingGET(), _bankListCardData)
    }
}
