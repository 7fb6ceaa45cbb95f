package com.dralavex.smart.parking.common

/**
 * An answer of the server that says the call failed; the message is the server's errorDescription.
 */
class ApiException(message: String?, val errorCode: String? = null) : RuntimeException(message)
