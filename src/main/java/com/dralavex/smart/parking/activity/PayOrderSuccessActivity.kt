/*
 * Confirms a finished payment by showing the order or recharge title, the paid price and, once
 * loaded, a tappable advert. start fills the two extras. onCreate reads them, binds the back and
 * done buttons and observes the advert LiveData. Only then does it ask for the advert of the
 * matching kind.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.repository.AppRepository
import com.dralavex.smart.parking.viewmodel.PayOrderViewModel
import kotlinx.android.synthetic.main.activity_pay_order_success.*

/** Tells that a payment went through (an order, or with isOrder false a recharge) and shows the advert of that kind. */
class PayOrderSuccessActivity : BaseActivity() {
    companion object {
        const val EXTRA_PRICE = "EXTRA_PRICE"
        const val EXTRA_IS_ORDER = "EXTRA_IS_ORDER"

        fun start(context: Context, price: String, isOrder: Boolean = true) {
            context.startActivity(Intent(context, PayOrderSuccessActivity::class.java)
                    .putExtra(EXTRA_PRICE, price).putExtra(EXTRA_IS_ORDER, isOrder))
        }
    }

    private lateinit var viewModel: PayOrderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order_success)
        viewModel = initViewModel(PayOrderViewModel::class.java)
        // When the flag is missing, the payment counts as an order.
        val isOrder = intent.getBooleanExtra(EXTRA_IS_ORDER, true)
        val title = if (isOrder) R.string.pay_order_success_title else R.string.pay_order_success_recharge_title
        appbar.tvTitle.setText(title)
        tv_success.setText(title)
        // A leading ¥ is removed and spaces are trimmed before a single ¥ is added. For example,
        // "¥ 12.00" becomes "12.00" and shows as ¥12.00, the same as a plain "12.00".
        tv_price.text = "¥" + intent.getStringExtra(EXTRA_PRICE).orEmpty().removePrefix("¥").trim()
        appbar.appbarBack.antiQuickClick { finish() }
        btn_done.antiQuickClick { finish() }
        viewModel.getPaySuccessAdData().observe(this, Observer { resource ->
            val ad = resource?.data ?: return@Observer
            iv_advert.visible()
            Glide.with(this).load(ad.imageUrl).into(iv_advert)
            // Without a link the tap does nothing, and a missing title is passed on as empty.
            iv_advert.antiQuickClick { ad.linkUrl?.let { AdvertDetailActivity.launch(this, ad.title.orEmpty(), it) } }
        })
        // Orders ask for AD_TYPE_ORDER adverts, and recharges use the no-argument call.
        if (isOrder) viewModel.paySuccessAd(AppRepository.AD_TYPE_ORDER) else viewModel.paySuccessAd()
    }
}
