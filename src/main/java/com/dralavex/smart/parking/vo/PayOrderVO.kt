/*
 * Pairs one road order with the list of payment options for it.
 */
package com.dralavex.smart.parking.vo

import com.dralavex.smart.parking.client.model.ApiRoadOrderBO

class PayOrderVO(
    val order: ApiRoadOrderBO,
    val payments: List<PaymentVO>
)
