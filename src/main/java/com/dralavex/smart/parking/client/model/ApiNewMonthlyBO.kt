/*
 * Serializable record of two card ids, card name, area, type, status and start and end dates, both
 * non-null.
 */
package com.dralavex.smart.parking.client.model

import java.io.Serializable
import java.util.Date

class ApiNewMonthlyBO : Serializable {
    var monthlyCardId: Long = 0L
    var monthlyParkCardId: Long = 0L
    var monthlyCardName: String = ""
    var areaName: String = ""
    var cardType: Int? = null
    var monthlyStatus: Int? = null
    var stateDate: Date = Date()
    var endDate: Date = Date()
}
