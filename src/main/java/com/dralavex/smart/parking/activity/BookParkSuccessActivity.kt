/*
 * Shows a successful parking-space booking for the order id passed to launch, and offers cancel,
 * unlock and back-home actions. onCreate sets the layout, view model and order id before initView,
 * initEvent and loadBookRecord run, because the handlers and observers read them. Record and
 * cancel results arrive as Resource values whose status toggles the app bar progress. A loaded
 * record fills the views and starts a once-per-second countdown whose subscription joins
 * disposables.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.prettyDuration
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.viewmodel.BookParkSuccessViewModel
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_book_park_success.*
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

class BookParkSuccessActivity : BaseActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        fun launch(context: Context, orderId: Long) {
            val intent = Intent(context, BookParkSuccessActivity::class.java)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: BookParkSuccessViewModel
    private var countDisposable: Disposable? = null
    private var orderId = -1L
    private var count: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_park_success)
        viewModel = initViewModel(BookParkSuccessViewModel::class.java)
        // A missing extra leaves -1, and that value is still what loadBookRecord, cancelBookOrder
        // and UnlockActivity receive.
        orderId = intent.getLongExtra(EXTRA_ORDER_ID, -1L)
        initView()
        initEvent()
        viewModel.loadBookRecord(orderId)
    }

    private fun initView() {
        // Cancel and unlock clicks pass through antiQuickClick, and their subscriptions are
        // collected in disposables.
        tv_cancel.antiQuickClick()
            .subscribe {
                cancelBookOrder()
            }.addTo(disposables)
        tv_unlock.antiQuickClick()
            .subscribe {
                unlock()
            }.addTo(disposables)

        tv_back_home.antiQuickClick {
            MainActivity.launch(this, 0)
        }
    }

    private fun unlock() {
        // Finishes after starting the unlock screen, so going back from there does not return
        // here.
        UnlockActivity.launch(this, orderId)
        finish()
    }
    private fun cancelBookOrder() {
        // The view model is asked to cancel only after the user confirms the dialog.
        DialogFactory.confirm(this, "是否要取消预订", {
            viewModel.cancelBookOrder(orderId)
        })
    }

    private fun initEvent() {
        viewModel.bookRecord.observe(this, { onBookRecordChanged(it) })
        viewModel.envCancelOrder.observe(this, { onCancelOrder(it) })
    }

    private fun onCancelOrder(it: Resource<Any>?) {
        if (it == null) {
            return
        }
        when (it.status) {
            Status.ERROR -> {
                // Re-enabled on error so the user can retry, while LOADING disables it so a second
                // request cannot start during a pending one.
                tv_cancel.isEnabled = true
                appbar.hideProgress()
                toastResource(it)
            }
            Status.LOADING -> {
                tv_cancel.isEnabled = false
                appbar.showProgress()
            }
            Status.SUCCESS -> {
                appbar.hideProgress()
                Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show()
                // Closes the screen once the order is cancelled.
                finish()
            }
        }
    }

    private fun onBookRecordChanged(it: Resource<ApiBookRecordBO>?) {
        if (it == null) {
            return
        }
        when (it.status) {
            Status.ERROR -> {
                appbar.hideProgress()
            }
            Status.LOADING -> {
                appbar.showProgress()
            }
            Status.SUCCESS -> {
                appbar.hideProgress()
                // A SUCCESS with null data leaves the bottom bar and content untouched.
                it.data?.run {
                    ll_bottom.visible()
                    content_container.visible()
                    setData(this)
                }
            }
        }
    }

    private fun setData(item: ApiBookRecordBO) {
        tv_park_name.text = item.carParkName
        tv_book_date.text = item.createTime.prettyFullFormat()
        tv_lot_code.text = item.lotCode
        tv_plate.text = item.numberPlate
        tv_cost.text = item.price.prettyPriceFormat()
        // Remaining time is the booked span in milliseconds; for example, a finishTime 30 minutes
        // after createTime gives 1,800,000.
        count = item.finishTime.time - item.createTime.time
        startCount()
    }

    // Counts the reserved time down by one second per tick.
    private fun startCount() {
        // The first tick fires immediately, so with 1,800,000 the display starts at 1,799,000 and
        // drops by 1000 each second. Each call replaces countDisposable, while every subscription
        // also stays in disposables.
        countDisposable = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .xsubscribe {
                count -= 1000
                onCountChanged(count)
            }
        countDisposable?.run { disposables.add(this) }
    }

    private fun onCountChanged(count: Long) {
      // absoluteValue makes the count show as a positive duration once it passes zero, so -3000
      // shows the same as 3000.
      tv_reserved_time.text = count.absoluteValue.prettyDuration()
    }
}
