/*
 * Holds an integer code plus an optional payload of any type, and prints both fields in toString
 * for logging.
 */
package com.dralavex.smart.parking.bean

class EventMessageBO {
    var code: Int
    var msg: Any? = null

    constructor(code: Int, msg: Any? = null) {
        this.code = code
        this.msg = msg
    }

    override fun toString(): String {
        return "EventMessageBO{" +
                "code=" + code +
                ", msg='" + msg + '\''.toString() +
                '}'.toString()
    }

}
