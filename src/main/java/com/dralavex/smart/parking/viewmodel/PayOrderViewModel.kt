/*
 * Drives paying for a parking order: it loads an order's detail together with the user's payment
 * methods, fetches coupon amounts, submits the payment and loads an advert for after payment. Each
 * request is built as an Rx stream from a repository. It is then handed to the base class's invoke
 * together with the LiveData it should fill. The screen observes payOrderVO, coupon, couponAmount,
 * payResult and the advert LiveData. lastPaymentVO keeps the method used by the most recent
 * payOrder call, so it can be read back once payResult changes.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiRoadOrderBO
import com.dralavex.smart.parking.client.model.InitImgBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.repository.AccountRepository
import com.dralavex.smart.parking.repository.AppRepository
import com.dralavex.smart.parking.repository.ParkRepository
import com.dralavex.smart.parking.repository.ScanRepository
import com.dralavex.smart.parking.vo.PayOrderVO
import com.dralavex.smart.parking.vo.PaymentVO

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.math.BigDecimal

class PayOrderViewModel : BaseViewModel() {
    private val scanRepository = ScanRepository()
    private val accountRepository = AccountRepository()
    private val parkRepository = ParkRepository()

    private val _payOrderVO = MutableLiveData<Resource<PayOrderVO>>()
    val payOrderVO: LiveData<Resource<PayOrderVO>>
        get() = _payOrderVO

    private val _coupon = MutableLiveData<Resource<ApiParkingAmountBO>>()
    val coupon: LiveData<Resource<ApiParkingAmountBO>>
        get() = _coupon

    private val _payResult = MutableLiveData<Resource<ApiPayResultBO>>()
    val payResult: LiveData<Resource<ApiPayResultBO>>
        get() = _payResult

    // 返回优惠金额, 用于预览
    private val _couponAmount = MutableLiveData<Resource<BigDecimal>>()
    val couponAmount: LiveData<Resource<BigDecimal>>
        get() = _couponAmount

    /**
     * Null until payOrder runs; each payOrder call overwrites it before its request starts.
     */
    var lastPaymentVO: PaymentVO? = null

    fun loadOrderDetail(numberPlate: String, parkingCode: String?) {
        val orderDetail = scanRepository.getOrderDetail(numberPlate, parkingCode)
        val paymentsSingle = accountRepository.getPayments()

        // zip emits a PayOrderVO only after both the order detail and the payment list succeed. If
        // either single fails, the combined single fails and no PayOrderVO is built.
        val payOrderSingle = Single.zip(
            orderDetail, paymentsSingle,
            BiFunction<ApiRoadOrderBO, List<PaymentVO>, PayOrderVO> { orderDetail, payments ->
                PayOrderVO(orderDetail, payments)
            }
        )

        invoke(payOrderSingle, _payOrderVO)
    }

    /**
     * This overload has no coupon id and fills coupon with the full amount object. The overload
     * below takes a couponId and fills couponAmount, the preview figure.
     */
    fun loadCoupon(orderCode: String) {
        val observable = parkRepository.getCouponAmount(orderCode)
        invoke(observable, _coupon)
    }

    fun loadCoupon(orderCode: String, couponId: Long) {
        val observable = parkRepository.getCouponAmount(orderCode, couponId)
        invoke(observable, _couponAmount)
    }

    fun payOrder(orderCode: String, paymentVO: PaymentVO, couponId: Long? = null, outTradeNo: String? = null) {
        lastPaymentVO = paymentVO
        // The bank card id is sent as a string, or null when the chosen payment method has no bank
        // card. couponId and outTradeNo default to null.
        val single = parkRepository.payOrder(orderCode, paymentVO.mark, paymentVO.bankCardBo?.id?.toString(), outTradeNo, couponId)
        invoke(single, _payResult)
    }

    private val paySuccessAdData= MutableLiveData<Resource<InitImgBO>>()
    fun getPaySuccessAdData():MutableLiveData<Resource<InitImgBO>>{
        return paySuccessAdData
    }
    /**
     * Both paySuccessAd overloads write into the same paySuccessAdData. This one always asks for
     * the AD_TYPE_CHARGE advert, while the one below takes the type as a parameter. The reflective
     * newInstance call is what can throw the declared exceptions.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun paySuccessAd() {
        // Reuses an AppRepository already in modelList, or creates one by reflection. A new one is
        // added to modelList and wired to the view model's error LiveData, so later calls share
        // that instance.
        val model = modelList.find { it is AppRepository }
                ?: AppRepository::class.java.newInstance().apply { modelList.add(this); setModelErrorLiveData(viewModelErrorLiveData) }
        val observable = (model as AppRepository).getAdvertUsingGET(AppRepository.AD_TYPE_CHARGE)
        invoke(observable, paySuccessAdData)
    }
    fun paySuccessAd(type: Int) {
        val model = modelList.find { it is AppRepository }
                ?: AppRepository::class.java.newInstance().apply { modelList.add(this); setModelErrorLiveData(viewModelErrorLiveData) }
        val observable = (model as AppRepository).getAdvertUsingGET(type)
        invoke(observable, paySuccessAdData)
    }
}
