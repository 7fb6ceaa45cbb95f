/*
 * Holds a request's status, data, message and optional exception for observers; each companion
 * factory fills only the fields its status uses and leaves the others null.
 */
package com.dralavex.smart.parking.common

/**
 * A value that is loading, has arrived, or failed, as the screens observe it through LiveData.
 */
class Resource<T>(val status: Status, val data: T?, val message: String?, val exception: Throwable? = null) {

    /**
     * Renaming the getter to getIsSuccess keeps it from clashing on the JVM with the isSuccess()
     * function below, which would otherwise share the name isSuccess.
     */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    fun isSuccess(): Boolean = isSuccess

    val isApiException: Boolean
        get() = exception is ApiException

    companion object {
        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        @JvmStatic
        @JvmOverloads
        fun <T> error(message: String? = null, exception: Throwable? = null): Resource<T> =
            Resource(Status.ERROR, null, message, exception)

        @JvmStatic
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
    }
}
