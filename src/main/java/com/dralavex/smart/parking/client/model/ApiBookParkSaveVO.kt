/*
 * Serializable set of plate, preordainDurationId, car park id, paymentMark and cardId; all start
 * null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable

class ApiBookParkSaveVO : Serializable {
    var numberPlate: String? = null
    var preordainDurationId: Long? = null
    var carParkId: Long? = null
    var paymentMark: String? = null
    var cardId: Long? = null
}
