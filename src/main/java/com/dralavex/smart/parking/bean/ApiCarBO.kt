/*
 * A serializable holder of one car's plate, which may be null.
 */
package com.dralavex.smart.parking.bean

import java.io.Serializable

class ApiCarBO : Serializable {
    var numberPlate: String? = null
}
