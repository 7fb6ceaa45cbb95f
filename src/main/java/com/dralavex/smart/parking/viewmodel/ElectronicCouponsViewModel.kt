/*
 * Loads the current user's info and sends redemption-code and transfer requests. The user info
 * comes from AccountRepository and the two requests go through UserRepository, each only after
 * local input checks pass. Both repositories come from the shared modelList. A newly created one
 * is wired to viewModelErrorLiveData before it is stored in its field, so its errors reach the
 * same error LiveData. Each request is handed to invoke together with the private MutableLiveData
 * that the matching public property exposes.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.widget.Toast

import com.dralavex.smart.parking.app.App
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.UserRepository

import java.math.BigDecimal

class ElectronicCouponsViewModel : BaseViewModel() {
    // Reuse a registered repository or create and register a new one
    private val accountModel = modelList.find { it is AccountRepository } as AccountRepository?
        ?: AccountRepository::class.java.newInstance().also {
            modelList.add(it)
            // A repository already found in modelList is reused as it is, and
            // setModelErrorLiveData is not called on it again.
            it.setModelErrorLiveData(viewModelErrorLiveData)
        }
    private val userModel = modelList.find { it is UserRepository } as UserRepository?
        ?: UserRepository::class.java.newInstance().also {
            modelList.add(it)
            it.setModelErrorLiveData(viewModelErrorLiveData)
        }

    private val _userInfo = MutableLiveData<Resource<ApiUserInfoBO>>()
    val userInfo: LiveData<Resource<ApiUserInfoBO>> = _userInfo
    private val _exchangeDate = MutableLiveData<Resource<BigDecimal>>()
    val exchangeDate: LiveData<Resource<BigDecimal>> = _exchangeDate
    private val _transferDate = MutableLiveData<Resource<Any>>()
    val transferDate: MutableLiveData<Resource<Any>> = _transferDate
    fun loadMyElectronicCoupons(){
        invoke(accountModel.getUserInfo(), _userInfo)
    }

    fun exchangeUsingGET(code: String?){
        // A null, empty or whitespace-only code such as "  " shows a toast and returns, so no
        // request is sent.
        if(code == null || code.isBlank()) {
            val toast =Toast.makeText(App.getInstance(),"请输入兑换码",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        invoke(userModel.exchangeUsingGET(code), _exchangeDate)
    }

    fun transferUsingGET(mobile: String?,value: String?){
        // The checks run in order. The first missing field shows its toast and returns, so no
        // request is sent until mobile is non-blank and value is a decimal number.
        if(mobile == null || mobile.isBlank()) {
            val toast =Toast.makeText(App.getInstance(),"请输入对方账号",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        // A value that does not parse as a decimal, such as "12a", stops here. A value such as
        // "12.50" passes and is parsed again into a BigDecimal for the request.
        if(value == null || value.toBigDecimalOrNull() == null) {
            val toast =Toast.makeText(App.getInstance(),"转账金额",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        invoke(userModel.transferUsingGET(mobile,value.toBigDecimal()), _transferDate)
    }


}
