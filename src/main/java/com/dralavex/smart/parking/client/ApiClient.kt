package com.dralavex.smart.parking.client

/**
 * Where the server is: System property `parking.baseUrl` (default http://127.0.0.1:8080/), or set
 * [baseUrl] before the APIs are created. myTokenUrl is the OAuth2 token endpoint under it.
 */
object ApiClient {
    @JvmStatic
    var baseUrl: String = withSlash(System.getProperty("parking.baseUrl", "http://127.0.0.1:8080/"))
        set(value) {
            field = withSlash(value)
        }

    @JvmStatic
    val myTokenUrl: String
        get() = baseUrl + "oauth/token"

    private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"
}
