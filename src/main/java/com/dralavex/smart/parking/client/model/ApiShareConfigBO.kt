/*
 * Serializable share settings of title, coupon name, URL and content text, all nullable.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiShareConfigBO : Serializable {
    var shareTitle: String? = null
    var couponName: String? = null
    var shareUrl: String? = null
    var shareContent: String? = null
}
