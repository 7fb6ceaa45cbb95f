/*
 * Shows one booking's park, lot code and plate, and asks to unlock the lot after the user
 * confirms. launch passes the order id. onCreate observes the booking and the unlock result, wires
 * the button to a confirm dialog and then loads the booking. A successful unlock toasts and closes
 * the screen; an error is toasted and the screen stays.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.viewmodel.UnlockViewModel
import kotlinx.android.synthetic.main.activity_unlock.*

/** Shows the booked lot and unlocks it on confirmation; the booking then turns into a parking. */
class UnlockActivity : BaseActivity() {
    companion object {
        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        fun launch(context: Context, orderId: Long) {
            context.startActivity(Intent(context, UnlockActivity::class.java).putExtra(EXTRA_ORDER_ID, orderId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock)
        val viewModel = initViewModel(UnlockViewModel::class.java)
        // Set to -1 when the extra is missing, and the same value goes to both the load and the
        // unlock.
        val orderId = intent.getLongExtra(EXTRA_ORDER_ID, -1L)
        viewModel.bookRecord.observe(this, Observer {
            invokeAppbar(it)
            // The content stays hidden until the booking data arrives.
            it?.data?.let { record ->
                content_container.visible()
                tv_park_name.text = record.carParkName
                tv_lot_code.text = record.lotCode
                tv_plate.text = record.numberPlate
            }
        })
        viewModel.envUnlock.observe(this, Observer {
            invokeAppbar(it)
            // The button is disabled only while the unlock is loading, so it can't send a second
            // request meanwhile, and it comes back after success or error.
            tv_unlock.isEnabled = it?.status != Status.LOADING
            when (it?.status) {
                Status.SUCCESS -> {
                    Toast.makeText(this, "解锁成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
                Status.ERROR -> toastError(it)
                else -> {}
            }
        })
        // The unlock request is sent only from the dialog's confirm callback.
        tv_unlock.antiQuickClick { DialogFactory.confirm(this, "是否确认解锁车位?") { viewModel.unlock(orderId) } }
        viewModel.loadBookRecord(orderId)
    }
}
