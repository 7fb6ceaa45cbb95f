/*
 * Picker screen started for a result. It loads one park's booking time spans into a list. A tap
 * copies the item's id, description and price into an ArrivalTimeVO, which is returned with
 * RESULT_OK. Callers start it with launch and read the choice back from the result intent with
 * resolve.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiPreordainDurationBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.ChooseBookParkArrivalTimeViewModel
import com.dralavex.smart.parking.vo.ArrivalTimeVO
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_choose_book_park_arrival_time.*

/** Lists the arrival time spans of a park's booking; the tapped one goes back as an ArrivalTimeVO. */
class ChooseBookParkArrivalTimeActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PARK_ID = "EXTRA_PARK_ID"
        private const val RESULT_ARRIVAL_TIME = "RESULT_ARRIVAL_TIME"

        fun launch(activity: Activity, parkId: Long, request: Int) {
            activity.startActivityForResult(Intent(activity, ChooseBookParkArrivalTimeActivity::class.java)
                    .putExtra(EXTRA_PARK_ID, parkId), request)
        }

        /**
         * The cast is to a nullable type, so a missing extra returns null instead of throwing.
         */
        fun resolve(data: Intent): ArrivalTimeVO? = data.getSerializableExtra(RESULT_ARRIVAL_TIME) as ArrivalTimeVO?
    }

    private val durationAdapter = DurationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_book_park_arrival_time)
        val viewModel = initViewModel(ChooseBookParkArrivalTimeViewModel::class.java)
        recycler_view.vertical()
        recycler_view.adapter = durationAdapter
        durationAdapter.setOnItemClickListener { _, _, position ->
            val item = durationAdapter.getItem(position) ?: return@setOnItemClickListener
            val time = ArrivalTimeVO().apply {
                id = item.id
                desc = item.desc
                // A missing price becomes zero, so the returned item always carries a price.
                price = item.price ?: BigDecimal.ZERO
            }
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_ARRIVAL_TIME, time))
            finish()
        }
        viewModel.timeDurationList.observe(this, Observer {
            invokeAppbar(it)
            if (it?.status == Status.ERROR) toastError(it)
            // Data is shown whenever it is present, even alongside an error; a null list leaves
            // the current items in place.
            it?.data?.let { list -> durationAdapter.setNewData(list) }
        })
        // Passes -1 when no park id was given.
        viewModel.loadTimeDuration(intent.getLongExtra(EXTRA_PARK_ID, -1L))
    }

    private class DurationAdapter : BaseQuickAdapter<ApiPreordainDurationBO, BaseViewHolder>(R.layout.item_arrival_time) {
        override fun convert(helper: BaseViewHolder, item: ApiPreordainDurationBO) {
            // Each row shows the span's description and its price formatted with a currency sign.
            helper.setText(R.id.tv_desc, item.desc).setText(R.id.tv_price, item.price.prettyPriceWithCurrencySign())
        }
    }
}
