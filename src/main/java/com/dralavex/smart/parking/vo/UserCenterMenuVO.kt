/*
 * Menu entry pairing icon and title resource IDs with an activity class.
 */
package com.dralavex.smart.parking.vo

data class UserCenterMenuVO(
    val icon: Int,
    val title: Int,
    val activity: Class<*>
)
