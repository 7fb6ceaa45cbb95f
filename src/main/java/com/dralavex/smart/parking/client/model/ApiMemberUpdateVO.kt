/*
 * Serializable form of birthdate, sex and nickname, each starting null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiMemberUpdateVO : Serializable {
    var birthdate: Date? = null
    var sex: Int? = null
    var nickname: String? = null
}
