/*
 * Fetches invoice orders for an id and type through the callback-based invoice API. A successful
 * body is posted to listBean and a failure's errorDescription to viewModelErrorLiveData. postValue
 * is used in both branches so the callback can arrive on any thread.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.api.BaseBean
import com.dralavex.smart.parking.api.MyCallBackListener
import com.dralavex.smart.parking.bean.ListResponseOfApiInvoiceOrderBean
import com.dralavex.smart.parking.common.BaseViewModel

class ViewDetailInvoicePresenter : BaseViewModel(){
    val listBean = MutableLiveData<ListResponseOfApiInvoiceOrderBean>()
    private var invoiceController = ApiFactory.getInvoiceHaveToken()

    fun getFindInvoiceOrderUsing(id: Long,type:Int){

        invoiceController.getFindInvoiceOrderUsing(id,type, object : MyCallBackListener {
            override fun <T : Any?> success(baseBean: T) {
                // The payload is cast directly, so the success callback must deliver a
                // ListResponseOfApiInvoiceOrderBean or the cast throws.
                listBean.postValue(baseBean as ListResponseOfApiInvoiceOrderBean)
            }

            override fun <T : Any?> failed(baseBean: T?) {
                // On failure listBean is left unchanged; the server's message goes to
                // viewModelErrorLiveData.
                viewModelErrorLiveData.postValue((baseBean as? BaseBean)?.errorDescription)
            }

        })
    }
}
