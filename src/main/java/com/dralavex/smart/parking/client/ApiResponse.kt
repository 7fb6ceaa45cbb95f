package com.dralavex.smart.parking.client

/**
 * The server's envelope: {"success": true, "data": ...} or
 * {"success": false, "errorCode": "...", "errorDescription": "..."}.
 */
open class ApiResponse<T> {
    var success: Boolean = false
    var errorCode: String? = null
    var errorDescription: String? = null
    var data: T? = null

    val isSuccess: Boolean
        get() = success
}
