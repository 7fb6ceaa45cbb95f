package com.dralavex.smart.parking.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiAdvertBO

/**
 * Shows advert images in a list. Each row's homeAdIv loads the advert's imageUrl through Glide,
 * with the request tied to that ImageView.
 */
class HomeBottomAdAdapter : BaseQuickAdapter<ApiAdvertBO, HomeBottomAdAdapter.HomeAdHolder>(R.layout.rcv_item_home_ad) {

    /**
     * A null holder or missing image view skips loading entirely.
     */
    override fun convert(helper: HomeAdHolder?, item: ApiAdvertBO?) {
        helper?.getView<ImageView>(R.id.homeAdIv)?.let {
            Glide.with(it).load(item?.imageUrl).into(it)
        }
    }

    class HomeAdHolder(view: View) : BaseViewHolder(view)
}
