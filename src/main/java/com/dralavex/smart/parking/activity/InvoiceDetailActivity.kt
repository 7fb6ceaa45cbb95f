/*
 * Shows one invoice's details. The invoice id comes from the launch intent, the view model loads
 * it on each refresh, and onRefreshUI fills the status, rows, title, tax number, order-type
 * labels, price, time and email when the bound data arrives. Tapping a row opens
 * ViewDetailInvoiceActivity with the invoice id and that row's type. onCreate must create the view
 * model and adapter before bindRefreshData and startRefresh, because the refresh callbacks use
 * both.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.InvoiceRowAdapter
import com.dralavex.smart.parking.client.model.ApiInvoiceBO
import com.dralavex.smart.parking.client.model.ApiInvoiceRowBO
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.InvoiceDetailViewModel

import kotlinx.android.synthetic.main.activity_invoice_detail.*

class InvoiceDetailActivity : RefreshActivity() {

    private lateinit var viewModel: InvoiceDetailViewModel
    // Null only until onCreate runs. After that it holds the extra, or 0 when the extra is absent.
    var invoiceId: Long? = null
    private lateinit var invoiceRowAdapter: InvoiceRowAdapter

    companion object {
        const val EXTRA_INVOICE_ID = "EXTRA_INVOICE_ID"
        const val EXTRA_INVOICE_TYPE = "EXTRA_INVOICE_TYPE"

        /**
         * Sets only EXTRA_INVOICE_ID. EXTRA_INVOICE_TYPE is added only when a row opens the next
         * screen.
         */
        fun launch(context: Context, invoiceId: Long) {
            val intent = Intent(context, InvoiceDetailActivity::class.java)
            intent.putExtra(EXTRA_INVOICE_ID, invoiceId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_detail)
        viewModel = initViewModel(InvoiceDetailViewModel::class.java)

        // With the default of 0, a launch without the extra still refreshes and requests invoice
        // id 0.
        invoiceId = intent.getLongExtra(EXTRA_INVOICE_ID, 0)

        initView()

        // Binding before startRefresh ensures the first load's result reaches onRefreshUI.
        bindRefreshData(viewModel.invoice, this::onRefreshUI)
        startRefresh()
    }

    override fun onRefreshStart() {
        super.onRefreshStart()
        invoiceId?.apply {
            // Each refresh reloads the whole invoice by id, and the result arrives through
            // viewModel.invoice.
            viewModel.loadInvoiceDetail(this)
        }
    }

    private fun initView() {
        invoiceRowAdapter = InvoiceRowAdapter()
        recycler_view.adapter = invoiceRowAdapter
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        invoiceRowAdapter.setOnItemClickListener { _, _, position ->
            val bo = invoiceRowAdapter.getItem(position) as ApiInvoiceRowBO
            val intent = Intent(this@InvoiceDetailActivity, ViewDetailInvoiceActivity::class.java)
            intent.putExtra(EXTRA_INVOICE_ID, invoiceId)
            // A row whose type is null throws here. The Long type is passed on as an Int.
            intent.putExtra(EXTRA_INVOICE_TYPE, bo.type!!.toInt())
            startActivity(intent)
        }
    }

    fun onRefreshUI(invoice: ApiInvoiceBO?) {
        // A null invoice leaves every view as it was.
        invoice?.apply {
            // "1": invoice being issued, "2": invoice issued
            when (invoiceType) {
                "1" -> {
                    txt_status.text = "电子发票开票中"
                    txt_time.visibility = View.GONE
                    img_right.visibility = View.GONE
                }
                "2" -> {
                    txt_status.text = "电子发票已开票"
                    txt_time.visibility = View.VISIBLE
                    img_right.visibility = View.VISIBLE
                    // The finish time is shown only for issued invoices, and only when it is
                    // non-null.
                    finishTime?.apply { txt_time.text = ProUtils.setMyTime(finishTime.time) }
                    showPdfRl.setOnClickListener {
                        // Only the first URL is opened, and only when the list and that entry are
                        // both non-empty. Otherwise the tap does nothing.
                        if (!invoiceUrl.isNullOrEmpty() && invoiceUrl[0].isNotEmpty()) {
                            ShowPdfActivity.statr(this@InvoiceDetailActivity, invoiceUrl[0])
                        }
                    }
                }
            }
            // A null or empty row list keeps the adapter's current rows.
            if (invoiceOrderListDetail?.isNotEmpty() == true) {
                invoiceRowAdapter.replaceData(invoiceOrderListDetail)
            }
            edt_invoice_title.text = titleName
            if (!TextUtils.isEmpty(taxNum)) {
                edt_invoice_num.text = taxNum
            } else {
                // Both the field row and its divider are hidden when the tax number is null or
                // empty.
                ll_invoiceCode.visibility = View.GONE
                view_invoiceCode.visibility = View.GONE
            }
            // Labels are appended in the fixed order 1, 2, 3, each followed by two spaces,
            // whatever order invoiceTypes has. For example, [3, 1] gives the type-1 label, then
            // the type-3 label.
            var orderType = ""
            if (invoiceTypes.contains(1)) {
                orderType += "*停车费*  "
            }
            if (invoiceTypes.contains(2)) {
                orderType += "*预订费*  "
            }
            if (invoiceTypes.contains(3)) {
                orderType += "*月卡费*  "
            }

            tv_order_type.text = orderType
            // The formatted amount is inserted into the string resource, and the result is parsed
            // as HTML.
            txt_price.text = Html.fromHtml(getString(R.string.invoice_history_item_money, money.prettyPriceFormat()))
            txt_more.text = ProUtils.setMyTime(createTime.time)
            edt_email.text = email
        }
    }
}
