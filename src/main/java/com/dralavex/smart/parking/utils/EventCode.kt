/*
 * Holds a mutable shared event code, which VerifyCodeCountDown posts when it finishes.
 */
package com.dralavex.smart.parking.utils

class EventCode {
    companion object {
        var NUM_COUNT:Int = 1
    }
}
