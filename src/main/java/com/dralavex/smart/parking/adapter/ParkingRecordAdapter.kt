/*
 * Shows parking records with plate, park, order code, entry time and a price, and optionally lets
 * the user check them. The checked state lives twice, in each item's checked flag and in
 * checkedRecords; check, checkAll and setNewData keep the two in step, redraw and report
 * checkedRecords to the listener, after which callers can compute a total with getTotalCost. The
 * status given at construction decides owed or paid pricing for every row.
 */
package com.dralavex.smart.parking.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.vo.ParkingRecordVO
import java.math.BigDecimal

/**
 * Parking records; with [checkedEnable] each item has a check box and [checkedRecords] keeps the
 * checked ones. Status 2 (owed) shows what is owed, other statuses what was paid.
 */
class ParkingRecordAdapter(private val status: Int, private val onChanged: () -> Unit) :
        BaseQuickAdapter<ParkingRecordVO, BaseViewHolder>(R.layout.item_parking_record) {
    var checkedEnable = false
    val checkedRecords = ArrayList<ParkingRecordVO>()
    private var itemCheckListener: ((List<ParkingRecordVO>) -> Unit)? = null

    /**
     * Compares counts only, and an empty list is never all checked.
     */
    val isAllCheck: Boolean
        get() = data.isNotEmpty() && checkedRecords.size == data.size

    /** New data starts unchecked; the listener hears of it so totals reset. */
    override fun setNewData(data: MutableList<ParkingRecordVO>?) {
        super.setNewData(data)
        checkedRecords.clear()
        itemCheckListener?.invoke(checkedRecords)
    }

    override fun convert(helper: BaseViewHolder, item: ParkingRecordVO) {
        val owed = status == 2
        helper.setText(R.id.tv_plate, item.numberPlate)
                .setText(R.id.tv_parking_name, item.carParkName)
                .setText(R.id.tv_park_record_no, item.orderCode)
                .setText(R.id.tv_time, prettyFullFormat(item.comeTime))
                .setText(R.id.tv_price, prettyPriceWithCurrencySign(if (owed) item.overPrice else item.totalPayPrice))
                .setText(R.id.tv_park_record, if (owed) R.string.parking_record_overdue_cost else R.string.parking_record_park_cost)
                .setGone(R.id.iv_checkbox, checkedEnable)
                .setChecked(R.id.iv_checkbox, item.checked)
        // The click listener is replaced on every bind, so the box always toggles the item
        // currently bound to it.
        helper.getView<CheckBox>(R.id.iv_checkbox).setOnClickListener { check(item, !item.checked) }
    }

    private fun check(item: ParkingRecordVO, checked: Boolean) {
        item.checked = checked
        // Removing first keeps a record in the list at most once, even if it is checked twice.
        checkedRecords.remove(item)
        if (checked) checkedRecords.add(item)
        notifyDataSetChanged()
        itemCheckListener?.invoke(checkedRecords)
    }

    fun setOnItemCheckChangeListener(listener: (List<ParkingRecordVO>) -> Unit) {
        itemCheckListener = listener
    }

    /** Sum of what the checked records owe. */
    fun getTotalCost(records: List<ParkingRecordVO>): BigDecimal =
            records.filter { it.checked }.fold(BigDecimal.ZERO) { sum, it -> sum.add(it.overPrice) }

    /**
     * Replaces the whole checked list, so after checkAll(true) it holds every record and after
     * checkAll(false) it is empty.
     */
    fun checkAll(checked: Boolean) {
        data.forEach { it.checked = checked }
        checkedRecords.clear()
        if (checked) checkedRecords.addAll(data)
        notifyDataSetChanged()
        itemCheckListener?.invoke(checkedRecords)
    }
}
