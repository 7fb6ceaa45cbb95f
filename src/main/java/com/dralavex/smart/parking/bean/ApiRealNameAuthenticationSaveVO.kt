/*
 * Serializable form of name, identityCarkNumber and front and back card images; each starts null.
 */
package com.dralavex.smart.parking.bean

import java.io.Serializable

class ApiRealNameAuthenticationSaveVO : Serializable {
    var name: String? = null
    var identityCarkNumber: String? = null
    var identityCardFrontImg: String? = null
    var identityCardBackImg: String? = null
}
