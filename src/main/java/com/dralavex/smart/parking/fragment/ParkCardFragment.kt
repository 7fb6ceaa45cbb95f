package com.dralavex.smart.parking.fragment

private const val ARG_CARD = "ARG_CARD"

/**
 * Status codes for a card's authentication state.
 */
private const val STATUS_NOT_AUTH = 1
private const val STATUS_AUTH = 2
