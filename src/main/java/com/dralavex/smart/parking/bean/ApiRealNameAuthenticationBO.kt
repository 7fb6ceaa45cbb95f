/*
 * Serializable holder of a name, identityCarkNumber and two card images, with type, examine state
 * and remark; every field starts null.
 */
package com.dralavex.smart.parking.bean

import java.io.Serializable

class ApiRealNameAuthenticationBO : Serializable {
    var identityCardBackImg: String? = null
    var identityCardFrontImg: String? = null
    var remark: String? = null
    var authenticationType: Int? = null
    var examineState: Int? = null
    var identityCarkNumber: String? = null
    var name: String? = null
}
