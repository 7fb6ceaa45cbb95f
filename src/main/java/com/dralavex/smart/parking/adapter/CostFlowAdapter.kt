/*
 * Binds each payment log of a parking record to a row: the payment type text as the server gives
 * it and the paid amount with a currency sign.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiPayLogBO
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign

/** The payments made on a parking record: how and how much. */
class CostFlowAdapter : BaseQuickAdapter<ApiPayLogBO, BaseViewHolder>(R.layout.item_cost_flow) {
    override fun convert(helper: BaseViewHolder, item: ApiPayLogBO) {
        helper.setText(R.id.tv_pay_type, item.paymentMarkStr)
                .setText(R.id.tv_pay_price, item.payPrice.prettyPriceWithCurrencySign())
    }
}
