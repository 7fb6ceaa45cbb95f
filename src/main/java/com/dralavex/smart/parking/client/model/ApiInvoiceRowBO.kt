/*
 * Serializable row pairing a nullable type with a nullable quantity; ApiInvoiceBO lists these.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiInvoiceRowBO : Serializable {
    var type: Int? = null
    var quantity: Int? = null
}
