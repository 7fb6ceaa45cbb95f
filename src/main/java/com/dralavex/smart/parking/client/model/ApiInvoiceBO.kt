/*
 * Serializable invoice record of type, title, tax number, email, money and dates, plus invoice
 * URLs and ApiInvoiceRowBO rows.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiInvoiceBO : Serializable {
    var id: Long? = null
    var type: String? = null
    var invoiceType: String? = null
    var titleType: Int? = null
    var titleName: String? = null
    var taxNum: String? = null
    var email: String? = null
    var money: BigDecimal = BigDecimal.ZERO
    var createTime: Date = Date()
    /**
     * finishTime, invoiceUrl and invoiceOrderListDetail are val, so Kotlin code cannot assign
     * them; they start null.
     */
    val finishTime: Date? = null
    val invoiceUrl: List<String>? = null
    var invoiceTypes: List<Int> = emptyList()
    val invoiceOrderListDetail: List<ApiInvoiceRowBO>? = null
}
