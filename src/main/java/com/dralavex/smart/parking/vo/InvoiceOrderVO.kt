/*
 * Adds a checked flag, false by default, to the invoice order model.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiInvoiceOrderBO

class InvoiceOrderVO: ApiInvoiceOrderBO() {
    var checked: Boolean = false
}
