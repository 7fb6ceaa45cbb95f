/*
 * Backs the park-a-car screen. Each public method fetches one piece of data from ParkRepository or
 * MoneyRepository and posts a Resource into its own private MutableLiveData, which observers read
 * through a read-only getter. Methods that need a branch call getBranchId() afresh each time.
 * Older methods subscribe through xsubscribe with separate success and error Consumers, while the
 * last four pass the Single and its target LiveData to the inherited invoke helper. Apart from the
 * repositories and the LiveData fields, the methods keep no state of their own, so they can be
 * called in any order.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiCompanySettingBO
import com.dralavex.smart.parking.client.model.ApiLotDeviceInfoBO
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiParkingLockStatusSaveVO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.MoneyRepository
import com.dralavex.smart.parking.repository.ParkRepository
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.vo.PlateVO

import io.reactivex.functions.Consumer

import java.math.BigDecimal

class IWantStopCarViewModel : BaseViewModel() {

    private val parkRepository = ParkRepository()
    private val moneyRepository = MoneyRepository()

    /**
     * Each private MutableLiveData is written only by this class's methods and exposed unchanged
     * as LiveData through the matching getter below, so observers can read but not post.
     */
    private val _plateList = MutableLiveData<Resource<List<PlateVO>>>()

    private val _companySetting = MutableLiveData<Resource<ApiCompanySettingBO>>()

    private val _cost = MutableLiveData<Resource<ApiParkingAmountBO>>()

    private val _plateType = MutableLiveData<Resource<Int>>()

    private val _walletBalance = MutableLiveData<Resource<BigDecimal>>()

    private val _envPark = MutableLiveData<Resource<ApiPaymentBO>>()

    private val _lotAvailable = MutableLiveData<Resource<Boolean>>()

    private val _ddtcToken = MutableLiveData<Resource<String>>()

    private val _refreshDdtcToken = MutableLiveData<Resource<String>>()

    private val _lotDeviceInfo = MutableLiveData<Resource<ApiLotDeviceInfoBO>>()

    private val _pushStatus = MutableLiveData<Resource<String>>()

    val plateList: LiveData<Resource<List<PlateVO>>>
        get() = _plateList

    val companySetting: LiveData<Resource<ApiCompanySettingBO>>
        get() = _companySetting

    val cost: LiveData<Resource<ApiParkingAmountBO>>
        get() = _cost

    val plateType: LiveData<Resource<Int>>
        get() = _plateType

    val walletBalance: LiveData<Resource<BigDecimal>>
        get() = _walletBalance

    val envPark: LiveData<Resource<ApiPaymentBO>>
        get() = _envPark

    val lotAvailable: LiveData<Resource<Boolean>>
        get() = _lotAvailable

    val ddtcToken: LiveData<Resource<String>>
        get() = _ddtcToken

    val refreshDdtcToken: LiveData<Resource<String>>
        get() = _refreshDdtcToken

    val lotDeviceInfo: LiveData<Resource<ApiLotDeviceInfoBO>>
        get() = _lotDeviceInfo

    val pushStatus: LiveData<Resource<String>>
        get() = _pushStatus

    fun loadPlateList() {
        // Loading is posted before subscribing, so observers can show progress; only this method
        // and park post a loading state.
        _plateList.value = Resource.loading()
        xsubscribe(parkRepository.getPlateList(), Consumer {
            // The repository result is converted into a list of PlateVO by BeanUtils.copy before
            // it is posted.
            _plateList.value = Resource.success(BeanUtils.copy(it, PlateVO::class.java))
        }, Consumer {
            it.printStackTrace()
            _plateList.value = Resource.error(it.message, it)
        })
    }
    /**
     * Failures here and in loadWalletBalance and loadPlateType only print the stack trace and post
     * nothing, so observers keep their previous value; a failed cost is posted as an error.
     */
    fun loadCompanySetting(){
        val branchId = getBranchId()
        xsubscribe(parkRepository.getCompanySetting(branchId), Consumer {
            _companySetting.value = Resource.success(it)
        }, Consumer {
            it.printStackTrace()
        })
    }

    /**
     * No loading state is posted here, so observers of cost see only a success or an error.
     */
    fun calculateCost(lotCode: String,totalMinute:Int,plate:String){
        val branchId = getBranchId()
        xsubscribe(parkRepository.calculateCost(branchId,lotCode,totalMinute,plate), Consumer {
            _cost.value = Resource.success(it)
        }, Consumer {
            it.printStackTrace()
            _cost.value = Resource.error(it.message, it)
        })
    }

    fun loadWalletBalance() {
        xsubscribe(moneyRepository.getBalance(), Consumer {
            _walletBalance.value = Resource.success(it)
        }, Consumer {
            it.printStackTrace()
        })
    }

    fun loadPlateType(plate: String, lotCode: String) {
        val branchId = getBranchId()
        xsubscribe(parkRepository.getPlateType(branchId, lotCode, plate), Consumer {
            _plateType.value = Resource.success(it)
        }, Consumer {
            it.printStackTrace()
        })
    }

    /**
     * minute may be null and is passed to the repository unchanged; the outcome, success or error,
     * goes to envPark.
     */
    fun park(lotCode: String, numberPlate: String, payType: Int, minute: Int?) {
        _envPark.value = Resource.loading()
        val branchId = getBranchId()
        xsubscribe(parkRepository.park(branchId, lotCode, numberPlate, payType, minute), Consumer {
            _envPark.value = Resource.success(it)
        }, Consumer {
            // Unlike the other error paths, this one posts the error without printing the stack
            // trace.
            _envPark.value = Resource.error(it.message, it)
        })
    }

    fun checkLotAvailable(lotCode: String) {
        val branchId = getBranchId()
        xsubscribe(parkRepository.checkLotAvailable(branchId, lotCode), Consumer {
            // The value the repository emits is ignored, and success carries null data. Observers
            // must therefore treat a success status itself as meaning the lot is available, not
            // read a Boolean from it.
            _lotAvailable.value = Resource.success(null)
        }, Consumer {
            _lotAvailable.value = Resource.error(it.message, it)
        })
    }

    /**
     * Subscribing and posting the result to _ddtcToken are left to the inherited invoke helper.
     */
    fun loadDdtcToken() {
        invoke(parkRepository.getDdtcToken(), _ddtcToken)
    }

    /**
     * A refreshed token goes to a separate LiveData, so observers can tell a refresh apart from
     * the first load.
     */
    fun refreshDdtcToken() {
        invoke(parkRepository.refreshDdtcToken(), _refreshDdtcToken)
    }

    /**
     * plateNum may be null and is forwarded unchanged together with the current branch and lot
     * code.
     */
    fun getLotDeviceInfo(lotCode: String, plateNum: String?) {
        val branchId = getBranchId()
        invoke(parkRepository.getLotDeviceInfo(branchId, lotCode, plateNum), _lotDeviceInfo)
    }

    fun pushLockStatus(vo: ApiParkingLockStatusSaveVO) {
        invoke(parkRepository.pushLockStatus(vo), _pushStatus)
    }
}
