/*
 * Pays a parking order by its code through ParkOrderRepository and posts the outcome into envPaid.
 * A success carries the payment, and an error carries the throwable and its message.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.ParkOrderRepository
import io.reactivex.functions.Consumer

class ParkCardViewModel : BaseViewModel() {

    private val parkOrderRepository = ParkOrderRepository()
    private val _envPaid = MutableLiveData<Resource<ApiPaymentBO>>()
    val envPaid: LiveData<Resource<ApiPaymentBO>>
        get() = _envPaid

    /**
     * No loading Resource is posted before the request, so observers only ever see the final
     * state.
     */
    fun payParkOrder(orderCode: String) {
        parkOrderRepository.payParkOrder(orderCode).xsubscribe(
            Consumer { _envPaid.value = Resource.success(it)
            },
            Consumer {_envPaid.value = Resource.error(it.message,it)})
    }

}
