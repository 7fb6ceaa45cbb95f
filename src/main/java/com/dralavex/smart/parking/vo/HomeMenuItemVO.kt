/*
 * Immutable home-menu entry of an icon, a name and the Activity class it opens.
 */
package com.dralavex.smart.parking.vo

/**
 * icon and name are Int resource ids, and activity is any class.
 */
data class HomeMenuItemVO(
    val icon: Int,
    val name: Int,
    val activity: Class<*>
)
