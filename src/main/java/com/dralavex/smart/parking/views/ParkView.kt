package com.dralavex.smart.parking.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.vo.ParkVO

/** The card of the park picked on the map: name, address and free lots of [park]. */
class ParkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var park: ParkVO? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_park_name).text = value?.carParkName
            findViewById<TextView>(R.id.tv_park_address).text = value?.address
            findViewById<TextView>(R.id.tv_empty_lot).text = context.getString(R.string.parks_empty_lot, value?.emptyLot ?: 0)
        }
}
