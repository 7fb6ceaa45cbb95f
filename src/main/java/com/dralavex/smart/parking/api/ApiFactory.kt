/*
 * Supplies Retrofit service proxies in two flavours, with and without the login token, all sharing
 * one Gson that turns dates into epoch milliseconds and back. Both OkHttp clients are lazy and
 * shared, while each create call builds a new Retrofit on the current ApiClient.baseUrl. On the
 * token client every request passes the header interceptor first and then AuthInterceptor.
 */
package com.dralavex.smart.parking.api

import com.dralavex.smart.parking.client.ApiClient
import com.dralavex.smart.parking.client.AuthInterceptor
import com.dralavex.smart.parking.utils.ProUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds the Retrofit APIs on [ApiClient.baseUrl]. The token APIs send the stored login token
 * (ProUtils.getToken, set by [setAccessToken]) as "Authorization: Bearer <token>", read anew for
 * every request. Dates travel as epoch milliseconds ("yyyy-MM-dd[ HH:mm:ss]" strings are read too).
 */
object ApiFactory {
    @JvmStatic
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { src, _, _ -> JsonPrimitive(src.time) })
            .registerTypeAdapter(Date::class.java, JsonDeserializer<Date> { json, _, _ ->
                val s = json.asString
                // Whole numbers, as JSON numbers or numeric strings, are taken as milliseconds
                // before any pattern is tried.
                s.toLongOrNull()?.let { Date(it) }
                        ?: listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull {
                            // Patterns are tried strictly, full timestamp first, then date only; a
                            // failed parse yields null so the next pattern runs, and if none fits
                            // a JsonParseException is thrown.
                            SimpleDateFormat(it, Locale.CHINA).apply { isLenient = false }.runCatching { parse(s) }.getOrNull()
                        } ?: throw JsonParseException("Bad date: $s")
            })
            .create()

    private val tokenClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = ProUtils.getToken()
                    val request = chain.request()
                    // A null or empty token sends the request unchanged, without an Authorization
                    // header.
                    chain.proceed(if (token.isNullOrEmpty()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build())
                }
                .addInterceptor(AuthInterceptor())
                .build()
    }

    private val noTokenClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * The converter uses the shared gson, so responses decode dates the same way InvoiceController
     * does.
     */
    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @JvmStatic
    fun <T> createApiWithToken(service: Class<T>): T = retrofit(tokenClient).create(service)

    @JvmStatic
    fun <T> createApiWithoutToken(service: Class<T>): T = retrofit(noTokenClient).create(service)

    /** Stores the login token; the token APIs send it from their next request on. */
    @JvmStatic
    fun setAccessToken(token: String?) = ProUtils.setToken(token)

    /**
     * Each call makes a new controller around a new token-backed proxy.
     */
    @JvmStatic
    fun getInvoiceHaveToken(): InvoiceController =
            InvoiceController(createApiWithToken(InvoiceController.Api::class.java))
}
