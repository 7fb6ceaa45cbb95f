package com.dralavex.smart.parking.common

/** A Resource of one page of a list; isFirst tells the first page (replaces the list) from the next ones. */
class PageResource<T>(val status: Status, val data: T?, val message: String?, val isFirst: Boolean,
                      val exception: Throwable? = null) {
    companion object {
        @JvmStatic
        fun <T> success(data: T?, isFirst: Boolean): PageResource<T> = PageResource(Status.SUCCESS, data, null, isFirst)

        @JvmStatic
        fun <T> error(message: String?, isFirst: Boolean, exception: Throwable? = null): PageResource<T> =
                PageResource(Status.ERROR, null, message, isFirst, exception)

        @JvmStatic
        fun <T> loading(isFirst: Boolean): PageResource<T> = PageResource(Status.LOADING, null, null, isFirst)
    }
}
