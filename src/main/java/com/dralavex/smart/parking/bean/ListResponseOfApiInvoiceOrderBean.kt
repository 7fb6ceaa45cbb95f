/*
 * Serializable wrapper of a nullable list of ApiInvoiceOrderBO rows under data.
 */
package com.dralavex.smart.parking.bean

import com.dralavex.smart.parking.client.model.ApiInvoiceOrderBO
import java.io.Serializable

class ListResponseOfApiInvoiceOrderBean : Serializable {
    var data: List<ApiInvoiceOrderBO>? = null
}
