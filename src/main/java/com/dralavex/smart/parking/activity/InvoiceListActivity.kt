/*
 * Shows a paged, checkable list of orders, lets the user filter it by order type, and starts an
 * invoice for the checked orders. onCreate stops early unless assertLogin passes. Otherwise it
 * creates the view model, wires the adapter and click streams in initView, then calls
 * startRefresh, and onRefreshStart reloads through the view model. PageKnife is given the view
 * model's order list, the adapter, the list views and loadMore. An invoice request checks the
 * selection, asks for confirmation and launches MakeInvoiceActivity for a result; an OK result
 * refreshes the list.
 */
package com.dralavex.smart.parking.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.InvoiceAdapter
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.dialog.PopupListDialog
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.isEmpty
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.viewmodel.InvoiceListViewModel
import com.dralavex.smart.parking.vo.InvoiceOrderVO

import kotlinx.android.synthetic.main.activity_invoice_list.*

import java.math.BigDecimal

class InvoiceListActivity : RefreshActivity() {

    /**
     * Both lateinit fields are set only after the login check passes, in onCreate and initView.
     */
    private lateinit var invoiceAdapter: InvoiceAdapter
    private lateinit var viewModel: InvoiceListViewModel

    companion object {

        /**
         * Tags the MakeInvoiceActivity launch so onActivityResult can recognise its result.
         */
        private const val REQUEST_MAKE_INVOICE = 1001
        var TAG: String = "InvoiceListActivity"

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!assertLogin()) {
            return
        }
        setContentView(R.layout.activity_invoice_list)
        viewModel = initViewModel(InvoiceListViewModel::class.java)
        initView()
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    /**
     * The paging key passed to the view model is the given item's nested time value.
     */
    private fun loadMore(item: InvoiceOrderVO) {
        viewModel.loadMore(item.time.time)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        invoiceAdapter = InvoiceAdapter()
        recycler_view.adapter = invoiceAdapter
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        invoiceAdapter.setCheckedEnable(true)
        // The listener receives the checked records as it. For example, with two orders checked
        // the footer reads 共2个订单, the total is their summed cost and the invoice button is
        // enabled. With none checked the button is disabled.
        invoiceAdapter.setOnItemCheckChangeListener {
            // 更新视图,全选按钮状态，底部红色文字,底部记录数,开票按钮的可用状态(有无开票记录）
            if (invoiceAdapter.isEmpty()) {
                rl_footer.gone()
            } else {
                rl_footer.visible()
            }
            cb_check_all.isChecked = invoiceAdapter.isAllCheck()
            tv_total_cost.text = invoiceAdapter.getTotalCost(it).prettyPriceWithCurrencySign()
            tv_record_counts.text = "共${it.size}个订单"
            btn_make_invoice.isEnabled = it.isNotEmpty()
            cb_check_all.isChecked = invoiceAdapter.isAllCheck()
        }

        order_type.clicks().subscribe {
            showPopupSelect()
        }.addTo(disposables)

        appbar_back.clicks().subscribe {
            onBackPressed()
        }.addTo(disposables)

        // This only relabels the box; selecting or clearing happens in the fl_check_all click
        // below.
        cb_check_all.checkedChanges().subscribe {
            cb_check_all.text = if (it) "清空" else "全选"
        }.addTo(disposables)
        // Inverts the current state, so tapping while the box is checked clears every item.
        fl_check_all.clicks().subscribe {
            invoiceAdapter.checkAll(!cb_check_all.isChecked)
        }.addTo(disposables)

        appbar_right_text.antiQuickClick().subscribe {
            // 进入发票记录列表
            startActivity(Intent(this, InvoiceHistoryActivity::class.java))
        }.addTo(disposables)

        btn_make_invoice.antiQuickClick().subscribe {
            makeInvoice()
        }.addTo(disposables)

        PageKnife.bindPageData(
            this,
            viewModel.orderList,
            invoiceAdapter,
            recycler_view,
            refresh_layout,
            empty_view,
            this::loadMore
        )

    }

    /**
     * Each list position is stored directly as viewModel.type, so 0 means all and 1 to 3 follow
     * the order of the labels.
     */
    private fun showPopupSelect() {

        val list = mutableListOf<String>()
        list.add("全部")
        list.add("缴纳停车费")
        list.add("预约车位费")
        list.add("开办月卡费")

        val dialog = PopupListDialog(list, order_type, bgView)
        // Passes the current filter so the dialog can mark the previous choice.
        dialog.oldSelectItem = viewModel.type
        recycler_view.scrollToPosition(0)
        // A choice stores the type, reloads the list and shows the chosen label.
        dialog.setOnItemClickListener { _, position, _ ->
            viewModel.type = position
            onRefreshStart()
            order_type?.text = list[position]
        }
        // Dismissing the dialog resets the label colour, whether or not anything was picked.
        dialog.setOnDismissListener {
            order_type?.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
        dialog.show()
    }

    private fun makeInvoice() {
        val records = invoiceAdapter.checkedRecords
        if (records.isEmpty()) {
            Toast.makeText(this, "请选择需要开发票的订单", Toast.LENGTH_SHORT).show()
            return
        }
        // At most 30 orders are allowed, so exactly 30 passes this check.
        if (records.size > 30) {
            Toast.makeText(this, "最多选择三十个订单开票", Toast.LENGTH_SHORT).show()
            return
        }
        // The formatted total and the record count fill the confirmation message.
        val cost = invoiceAdapter.getTotalCost(records).prettyPriceFormat()
        val message =
            getString(R.string.invoice_list_make_invoice_confirm_msg, records.size, cost)

        DialogFactory.confirm(this, message) {
            makeInvoice(records)
        }

    }

    private fun makeInvoice(records: List<InvoiceOrderVO>) {
        if (records.isEmpty()) {
            return
        }

        // Order ids become one comma-separated string; for example, ids 5 and 9 give 5,9.
        val orderId = records.joinToString(separator = ",", transform = {
            it.id.toString()
        })
        // The sum starts at BigDecimal.ZERO and adds each record's price, so no decimal precision
        // is lost.
        var price: BigDecimal = BigDecimal.ZERO
        records.forEach {
            price = price.add(it.price)
        }

        val typeList = ArrayList<Int>()
        var typeDesc = ""

        // Each known type is added once, in the order it is first met. For example, types 2, 1, 2
        // give the reservation label and then the parking label. Types other than 1 to 3 add
        // nothing.
        records.forEach {
            if (it.type == 1 && !typeList.contains(1)) {
                typeList.add(1)
                typeDesc += "*停车费*  "
            }
            if (it.type == 2 && !typeList.contains(2)) {
                typeList.add(2)
                typeDesc += "*预订费*  "
            }
            if (it.type == 3 && !typeList.contains(3)) {
                typeList.add(3)
                typeDesc += "*月卡费*  "
            }
        }

        MakeInvoiceActivity.launchForResult(
            this,
            orderId,
            price.prettyPriceFormat(),
            typeDesc,
            REQUEST_MAKE_INVOICE
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and cancelled results, leave the list unchanged.
        if (requestCode == REQUEST_MAKE_INVOICE && resultCode == Activity.RESULT_OK) {
            startRefresh()
        }
    }
}
