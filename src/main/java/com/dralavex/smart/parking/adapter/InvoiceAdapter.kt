/*
 * Lists invoice orders, with an optional check mode for picking several orders at once. When check
 * mode is on, a tap toggles the row's checked flag and updates checkCount and checkedRecords, and
 * checkAll marks or clears every row. After each change the registered listener gets the current
 * checkedRecords, and getTotalCost adds up the prices of checked records. setCheckedEnable should
 * be called before data is shown, because convert reads the flag to show or hide the checkbox.
 */
package com.dralavex.smart.parking.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.vo.InvoiceOrderVO
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.math.BigDecimal

class InvoiceAdapter : BaseQuickAdapter<InvoiceOrderVO, BaseViewHolder>(R.layout.item_invoice) {
    /**
     * Turns on row tapping and the checkbox in every row, and turns on the clearing of checks when
     * new data arrives.
     */
    private var isCheckEnable = false
    private var itemCheckListener: ((records: List<InvoiceOrderVO>) -> Unit)? = null
    /**
     * Kept in step with each item's checked flag by the click listener, checkAll and clear, and
     * passed as it is to the listener.
     */
    val checkedRecords = ArrayList<InvoiceOrderVO>()
    /**
     * Counter used only by isAllCheck, updated alongside checkedRecords.
     */
    private var checkCount = 0

    init {
        onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Taps do nothing unless check mode is on, and a position with no item changes
                // nothing but still refreshes the list and the listener.
                if (isCheckEnable) {
                    getItem(position)?.let {
                        val isCheck = !it.checked
                        it.checked = isCheck

                        if (isCheck) {
                            checkCount += 1
                            checkedRecords.add(it)
                        } else {
                            checkCount -= 1
                            checkedRecords.remove(it)
                        }
                    }

                    // The whole list is redrawn so the toggled checkbox shows its new state.
                    notifyDataSetChanged()
                    notifyItemCheckChange()
                }
            }

        }
    }

    override fun setNewData(data: MutableList<InvoiceOrderVO>?) {
        super.setNewData(data)

        // New data starts with nothing checked, and the listener is told right away so totals can
        // be reset.
        if (isCheckEnable) {
            checkAll(false)
            itemCheckListener?.invoke(checkedRecords)
        }
    }

    private fun notifyItemCheckChange() {
        itemCheckListener?.invoke(checkedRecords)
    }

    override fun convert(helper: BaseViewHolder, item: InvoiceOrderVO) {
        helper.setText(R.id.tv_plate, item.numberPlate)
                .setText(R.id.tv_park_record_no, item.orderCode)
                .setText(R.id.tv_price, prettyPriceWithCurrencySign(item.price))
                .setText(R.id.tv_time, prettyFullFormat(item.time))
                .setVisible(R.id.iv_checkbox, isCheckEnable)
                .setChecked(R.id.iv_checkbox, item.checked)


        // Type 1 is a parking fee, 2 a space reservation and 3 a monthly card, and each sets its
        // own name, record label and time label. Any other type leaves these views as they are.
        when(item.type){
            1 -> {
                helper.setText(R.id.tv_parking_name, item.carParkName)
                    .setText(R.id.tv_park_record, "缴纳停车费")
                    .setText(R.id.tv_time_label, "来车时间:")
                    // The lot code is shown only when it is non-null and non-empty, and otherwise
                    // hidden with GONE.
                    if (item.lotCode != null && item.lotCode.length >0){
                        helper.setVisible(R.id.tv_lot_code, true)
                        helper.setText(R.id.tv_lot_code, "泊位号-${item.lotCode}")
                    } else{
                        helper.setGone(R.id.tv_lot_code, false)
                    }
            }
            2 -> {
                helper.setText(R.id.tv_parking_name, item.carParkName)
                    .setText(R.id.tv_park_record, "预约车位费")
                    .setText(R.id.tv_time_label, "预定时间:")
                if (item.lotCode != null && item.lotCode.length >0){
                    helper.setVisible(R.id.tv_lot_code, true)
                    helper.setText(R.id.tv_lot_code, "泊位号-${item.lotCode}")
                } else{
                    helper.setGone(R.id.tv_lot_code, false)
                }
            }
            // The lot-code view shows the card's validity: effectiveDay followed by a unit picked
            // by cardType, day for 1 and month for 2, or no unit otherwise. For example,
            // effectiveDay 30 with cardType 2 gives the month form with 30.
            3 -> {
                helper.setText(R.id.tv_parking_name, item.monthlyCardName)
                    .setVisible(R.id.tv_lot_code, true)
                    .setText(R.id.tv_lot_code, "月卡有效期:${item.effectiveDay}${when(item.cardType){
                        1 -> "日"
                        2 -> "月"
                        else -> ""
                    }}")
                    .setText(R.id.tv_park_record, "开办月卡费")
                    .setText(R.id.tv_time_label, "购买时间:")

            }
        }




    }


    fun setCheckedEnable(enable: Boolean) {
        this.isCheckEnable = enable
    }


    fun setOnItemCheckChangeListener(listener: (List<InvoiceOrderVO>) -> Unit) {
        this.itemCheckListener = listener
    }


    /**
     * Sums only records whose checked flag is set, starting from zero, so an empty list gives 0.
     * For example, checked prices 5.00 and 3.50 plus an unchecked 2.00 give 8.50.
     */
    fun getTotalCost(records: List<InvoiceOrderVO>): BigDecimal {
        var cost = BigDecimal.ZERO

        records.forEach {
            if (it.checked) {
                cost = it.price.add(cost)
            }
        }

        return cost
    }


    /**
     * Sets every item's flag inside a Single, then, in the success consumer, rebuilds
     * checkedRecords as either all of data or empty and notifies the view and the listener.
     */
    fun checkAll(checked: Boolean) {
        xsubscribe(Single.create<Boolean> {
            data.forEach {
                it.checked = checked
            }
            it.onSuccess(checked)
        }, Consumer {
            if (checked) {
                checkCount = data.size
                checkedRecords.clear()
                checkedRecords.addAll(data)
            } else {
                checkCount = 0
                checkedRecords.clear()
            }

            notifyDataSetChanged()
            notifyItemCheckChange()
        })

    }

    /**
     * True when every row is checked, which includes an empty list with a count of 0.
     */
    fun isAllCheck() = checkCount == data.size

    /**
     * Empties both the data and the selection, then reports the empty selection to the listener.
     */
    fun clear(){
        data.clear()
        checkedRecords.clear()
        checkCount = 0
        notifyItemCheckChange()
        notifyDataSetChanged()
    }
}
