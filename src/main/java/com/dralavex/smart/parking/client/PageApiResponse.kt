package com.dralavex.smart.parking.client

/**
 * A page of a list: the envelope of ApiResponse with a list as data. The next page is asked for
 * with ltTime, the time of the last item of this one.
 */
class PageApiResponse<T> : ApiResponse<List<T>>()
