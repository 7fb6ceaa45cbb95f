package com.dralavex.smart.parking.pay

import android.app.Activity
import com.dralavex.smart.parking.client.model.ApiPayResultBO

/**
 * Finishes a payment the server has started. A result the server settled itself (balance,
 * electronic coupon) has succeeded; Alipay, WeChat Pay and bank card quick pay would need their
 * payment SDK, which this build has not, so they end unpaid through error.
 */
class PayAgent private constructor() {

    fun pay(activity: Activity, payResult: ApiPayResultBO, bankCardId: String?, success: () -> Unit, error: (String) -> Unit) {
        when (payResult.paymentMark) {
            "alipay_app", "wx_app", "quik_pay" -> error("未支付")
            else -> success()
        }
    }

    companion object {
        @JvmField
        val instance = PayAgent()

        @JvmStatic
        fun getInstance() = instance
    }
}
