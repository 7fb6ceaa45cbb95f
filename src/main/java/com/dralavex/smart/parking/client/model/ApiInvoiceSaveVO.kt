/*
 * Serializable invoice form of email, money, remarks, title and company bank fields, a branch, and
 * ids, which is one string that starts empty rather than a list.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal

class ApiInvoiceSaveVO : Serializable {
    var email: String? = null
    var ids: String = ""
    var money: BigDecimal? = null
    var remarks: String? = null
    var address: String? = null
    var bankAccount: String? = null
    var companyPhone: String? = null
    var bankName: String? = null
    var taxNum: String? = null
    var titleName: String? = null
    var titleType: Int? = null
    var branchId: Long? = null
}
