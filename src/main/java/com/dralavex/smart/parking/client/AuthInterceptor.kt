/*
 * An OkHttp interceptor that forwards every request unchanged and logs the response status code
 * before handing back that same response.
 */
package com.dralavex.smart.parking.client

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        Log.i("AuthInterceptor", "code:${response.code()}")
        if (response.code() == 401) {
            // 登录失效
            return response
        }

        return response
    }

}
