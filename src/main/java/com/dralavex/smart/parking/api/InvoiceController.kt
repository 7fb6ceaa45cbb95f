/*
 * Fetches an invoice's orders as a raw body and decides success itself from the envelope's success
 * flag, reporting either outcome through a MyCallBackListener.
 */
package com.dralavex.smart.parking.api

import com.dralavex.smart.parking.bean.ListResponseOfApiInvoiceOrderBean
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** Invoice calls answered through a [MyCallBackListener] instead of Rx. */
class InvoiceController(private val api: Api) {

    interface Api {
        @GET("api/invoice/list_invoice_order_with_type")
        fun findInvoiceOrder(@Query("id") id: Long, @Query("type") type: Int): Call<ResponseBody>
    }

    /** Orders of an invoice: success gets a ListResponseOfApiInvoiceOrderBean, failed a BaseBean. */
    fun getFindInvoiceOrderUsing(id: Long, type: Int, listener: MyCallBackListener) {
        api.findInvoiceOrder(id, type).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit leaves body() null for non-2xx responses, so those fall to the failure
                // branch.
                val json = response.body()?.string()
                // The text is parsed twice: once into BaseBean to read success, then into the list
                // type.
                val base = json?.let { ApiFactory.gson.fromJson(it, BaseBean::class.java) }
                if (base != null && base.success) {
                    listener.success(ApiFactory.gson.fromJson(json, ListResponseOfApiInvoiceOrderBean::class.java))
                } else {
                    // Without a body the failure carries the status code, so a 500 response
                    // reports HTTP 500.
                    listener.failed(base ?: BaseBean().apply { errorDescription = "HTTP ${response.code()}" })
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.failed(BaseBean().apply { errorDescription = t.message })
            }
        })
    }
}
