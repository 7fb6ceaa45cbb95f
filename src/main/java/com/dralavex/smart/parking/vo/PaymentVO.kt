/*
 * Payment option holding display data, balances, an enabled flag and an optional bank card. It
 * implements Android's Checkable, so its selection can be read, set or toggled.
 */
package com.dralavex.smart.parking.vo

import android.widget.Checkable
import com.dralavex.smart.parking.client.model.ApiBankCardBO
import java.math.BigDecimal

class PaymentVO : Checkable {
    var mark: String = ""
    var name: String = ""
    var balance: BigDecimal? = null
    var electronicCouponBalance: BigDecimal? = null
    var iconRes: Int = 0
    var description: String? = null
    /**
     * Backing state for all three Checkable methods. It starts unchecked.
     */
    private var checked: Boolean = false
    // 是否可用
    var enabled: Boolean = false
    // 银行卡
    var bankCardBo: ApiBankCardBO? = null

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        checked = !checked
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
