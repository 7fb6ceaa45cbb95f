package com.dralavex.smart.parking.api

/** The server's envelope fields, as a callback's failure hands them over. */
open class BaseBean {
    var success: Boolean = false
    var errorCode: String? = null
    var errorDescription: String? = null
}
