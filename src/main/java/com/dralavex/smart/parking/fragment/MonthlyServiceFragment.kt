package com.dralavex.smart.parking.fragment

private const val ARG_PLATE = "ARG_PLATE"

/**
 * Both 1001 here and REQUEST_BOOK_PARK in IdleCardFragment use this value.
 */
private const val REQUEST_ORDER_MONTH = 1001

private const val REQUEST_RENEW_MONTHLY_PLAN = 1002
