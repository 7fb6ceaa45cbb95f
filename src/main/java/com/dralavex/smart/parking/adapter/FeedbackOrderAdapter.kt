/*
 * Builds one swipeable page per parking record so the user can pick an order to give feedback on.
 * instantiateItem inflates a page, fills in the plate, car park, duration, arrival time, order
 * code and first payment, and wires three tappable frames to three check boxes. The page view is
 * also the key returned to the pager, which is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View. The chosen box is held only in each page's check
 * boxes, not in the adapter, so a page built again starts from the default choice.
 */
package com.dralavex.smart.parking.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.prettyDurationChinese
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.visible
import com.yizisu.basemvvm.utils.textFrom
import com.yizisu.basemvvm.utils.tryError

/**
 * 选择订单以供反馈
 */
class FeedbackOrderAdapter(private val context: Context, private val records: List<ApiParkingRecordBO>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.feedback_order_item, container, false)
        val record = records[position]
        tryError {

            view.findViewById<TextView>(R.id.tv_plate).textFrom(record.numberPlate)
            view.findViewById<TextView>(R.id.tv_address).textFrom(
                record.carParkName
            )

            // The duration row needs both timestamps. The value shown is the difference of their
            // time values, for example 3,601,000 minus 1,000 gives 3,600,000 before formatting.
            if (record.leaveTime != null && record.comeTime != null) {
                view.findViewById<View>(R.id.llDuration).visible()
                val carTime =
                    view.findViewById<TextView>(R.id.carTimeTv)
                carTime.textFrom((record.leaveTime.time - record.comeTime.time).prettyDurationChinese())
            } else {
                view.findViewById<View>(R.id.llDuration).gone()
            }
            view.findViewById<TextView>(R.id.carComeTimeTv)
                .textFrom(record.comeTime.prettyFullFormat())
            view.findViewById<TextView>(R.id.carOrderNumberTv).textFrom(record.orderCode)
            val payLog = record.listPayLog
            // A null or empty payment log hides the payment row. Otherwise only the first entry is
            // shown, however many there are.
            if (payLog?.isNotEmpty() == true) {
                view.findViewById<View>(R.id.payLl).visible()
                val payRecord =
                    record.listPayLog[0]
                // The payment mark gets a full-width colon so it reads as a label before the
                // amount.
                view.findViewById<TextView>(R.id.payTypeTv).textFrom(payRecord.paymentMarkStr + "：")
                view.findViewById<TextView>(R.id.payMoneyTv)
                    .textFrom(payRecord.payPrice.prettyPriceWithCurrencySign())
            } else {
                view.findViewById<View>(R.id.payLl).gone()
            }
            val box0 = view.findViewById<CheckBox>(R.id.box0)
            val layout1 = view.findViewById<FrameLayout>(R.id.fl1)

            val layout2 = view.findViewById<FrameLayout>(R.id.fl2)
            val layout3 = view.findViewById<FrameLayout>(R.id.fl3)

            val box1 = view.findViewById<CheckBox>(R.id.box1)
            val box2 = view.findViewById<CheckBox>(R.id.box2)
            //默认值
            box0.isChecked = true
            box1.isChecked = false
            box2.isChecked = false
            //默认值 end

            layout1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    box0.isChecked = true
                    box1.isChecked = false
                    box2.isChecked = false
                }

            })

            layout2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    box0.isChecked = false
                    box1.isChecked = true
                    box2.isChecked = false
                }

            })

            layout3.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    box0.isChecked = false
                    box1.isChecked = false
                    box2.isChecked = true
                }

            })
        }
        // The same view is added to the container and returned, which keeps isViewFromObject and
        // destroyItem consistent with this key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return records.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }
}
