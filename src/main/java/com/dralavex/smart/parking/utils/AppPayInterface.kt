/*
 * Callback pair that reports whether a payment attempt succeeded or failed.
 */
package com.dralavex.smart.parking.utils

interface AppPayInterface {

    fun onSuccess()

    fun onFail()

}
