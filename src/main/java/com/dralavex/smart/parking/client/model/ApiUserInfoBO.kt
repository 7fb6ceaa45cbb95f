/*
 * Serializable user profile of mobile, avatar path, nickname, sex, birthdate, uid, invite code,
 * integral, two balances, credit fields and openMarks.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

class ApiUserInfoBO : Serializable {
    var mobile: String? = null
    var headImgPath: String? = null
    var nickname: String? = null
    var sex: Int? = null
    var birthdate: Date? = null
    var uid: Long? = null
    var inviteCode: String? = null
    var integral: Long? = null
    /**
     * Both balances start at zero and are never null.
     */
    var balance: BigDecimal = BigDecimal.ZERO
    var electronicCouponBalance: BigDecimal = BigDecimal.ZERO
    var creditScore: String? = null
    var creditRating: String? = null
    val openMarks: List<String?>? = null
}
