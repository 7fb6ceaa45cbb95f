package com.dralavex.smart.parking.fragment

/**
 * Argument bundle keys for the record type and status filters.
 */
private const val ARG_TYPE = "ARG_TYPE"
private const val ARG_STATUS = "ARG_STATUS"
