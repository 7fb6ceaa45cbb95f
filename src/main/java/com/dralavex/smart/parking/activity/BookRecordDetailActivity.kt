/*
 * Shows one booking record, fetched by the id passed in the launch intent, and offers appeal and
 * invoice actions for it. Each refresh asks the view model to load that id. Refreshes start on
 * create, on every resume and after a successful invoice request. The observed result updates the
 * app bar state and fills the detail fields. The loaded record and its order code are kept in
 * fields so that the click handlers use the latest loaded values.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.app.Constants
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.BookRecordDetailViewModel
import kotlinx.android.synthetic.main.activity_book_record_detail.*

class BookRecordDetailActivity : RefreshActivity() {

    companion object {
        const val EXTRA_RECORD_ID = "EXTRA_RECORD_ID"
        /**
         * onActivityResult matches this request code to recognise a result coming back from the
         * invoice screen.
         */
        const val REQUEST_MAKE_INVOICE = 1001
        fun launch(context: Context, recordId: Long) {
            val intent = Intent(context, BookRecordDetailActivity::class.java)
            intent.putExtra(EXTRA_RECORD_ID, recordId)
            context.startActivity(intent)
        }
    }

    // This stays 0 when the intent has no EXTRA_RECORD_ID, because 0 is the default passed to
    // getLongExtra.
    private var recordId: Long = 0
    private var orderCode: String? = null
    private var record: ApiBookRecordBO? = null
    private lateinit var viewModel: BookRecordDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_record_detail)
        viewModel = initViewModel(BookRecordDetailViewModel::class.java)
        recordId = intent.getLongExtra(EXTRA_RECORD_ID, 0)

        initView()
        initEvent()
        startRefresh()
    }

    override fun onRefreshStart() {
        super.onRefreshStart()
        viewModel.loadBookRecord(recordId)
    }

    private fun initEvent() {
        viewModel.bookRecord.observe(this, Observer { onBookRecordChanged(it) })
    }

    private fun onBookRecordChanged(resource: Resource<ApiBookRecordBO>?) {
        // A null resource changes nothing. A resource without data still updates the app bar, but
        // leaves the previously shown fields as they were.
        resource?.let { res ->
            appbar.setResource(res)
            res.data?.let {
                record = it
                content_container.visible()
                tv_plate.text = it.numberPlate
                tv_lot_code.text = "泊位号-${it.lotCode}"
                tv_park_name.text = it.carParkName
                orderCode = it.orderCode
                // The status text is looked up in Constants.BOOK_RECORD_STATUS, using the numeric
                // status as the key.
                tv_record_status.text = Constants.BOOK_RECORD_STATUS[it.status]
                tv_order_code.text = orderCode
                tv_arrival_time.text = it.finishTime.prettyFullFormat()
                tv_book_time.text = it.createTime.prettyFullFormat()
                // A null unlockTime sets null text, which leaves the field empty.
                tv_un_lock_time.text = it.unlockTime?.prettyFullFormat()

                // The cancel-time row is shown only for records that carry a cancelTime.
                if (it.cancelTime == null)
                    rl_cancel_time.gone()
                else {
                    rl_cancel_time.visible()
                    tv_cancel_time.text = it.cancelTime?.prettyFullFormat()
                }
                tv_cost.text = "¥ ${it.price.prettyPriceFormat()}"

                // Status 40 shows the refund notice
                if (it.status == 40) {
                    tv_money_back.visible()
                }

                tv_book_cost.text = "¥ ${it.price.prettyPriceFormat()}"
                tv_pay_cost.text = "¥ ${it.price.prettyPriceFormat()}"
                // Invoices are offered only for paid records with status 20
                if (it.price.toDouble() > 0
                        && it.status == 20)
                    tv_make_invoice.visible()
                else
                    tv_make_invoice.gone()
            }
        }
    }

    private fun initView() {
        tv_make_appeal.antiQuickClick()
                .subscribe {
                    // orderCode is still null if no record has loaded yet.
                    FeedbackActivity.launch(this, FeedbackActivity.TYPE_ORDER, orderCode)
                }
                .addTo(disposables)

        // This uses the record from the latest load. Until a load succeeds, record is null and the
        // click does nothing.
        tv_make_invoice.antiQuickClick {
            record?.apply {
                MakeInvoiceActivity.launchForResult(
                        this@BookRecordDetailActivity,
                        "$id-2",
                        price.toString(),
                        "*预订费*  ",
                        REQUEST_MAKE_INVOICE
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The record is reloaded only when the invoice screen reports RESULT_OK. Cancelled or
        // other results are ignored.
        if (requestCode == REQUEST_MAKE_INVOICE && resultCode == Activity.RESULT_OK) {
            startRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // The record is fetched again whenever the screen returns to the foreground, including
        // after screens opened from here are closed.
        startRefresh()
    }
}
