/*
 * Binds each booking record to one row of item_book_record: park name, a status label, plate,
 * booking time and formatted price.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.app.Constants
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign

class BookRecordAdapter : BaseQuickAdapter<ApiBookRecordBO, BaseViewHolder>(R.layout.item_book_record) {
    override fun convert(helper: BaseViewHolder, item: ApiBookRecordBO) {
        // The status label comes from Map.get on Constants.BOOK_RECORD_STATUS, so a null status or
        // any code other than 10, 20, 30 or 40 yields null instead of throwing.
        helper.setText(R.id.tv_park_name, item.carParkName)
                .setText(R.id.tv_record_status, Constants.BOOK_RECORD_STATUS[item.status])
                .setText(R.id.tv_plate, item.numberPlate)
                .setText(R.id.tv_book_time, item.createTime.prettyFullFormat())
                .setText(R.id.tv_cost, item.price.prettyPriceWithCurrencySign())
    }
}
