package com.dralavex.smart.parking.fragment

/**
 * Argument bundle keys; the writer and reader of the arguments must use the same strings.
 */
private const val ARG_COUPON_TYPE = "ARG_COUPON_TYPE"
private const val ARG_ORDER_CODE = "ARG_ORDER_CODE"
