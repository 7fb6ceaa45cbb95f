/*
 * Shows a user's coupons in two tabs, each an OrderCouponListFragment created with the same order
 * code but a different number, 1 for available and 2 for unavailable. Callers start the screen
 * either plainly or for a result with an order code, and resolve reads the returned coupon back
 * out of the result intent. onCreate must pass assertLogin first, then read the order code, build
 * both fragments, attach the tab listeners and finally simulate a tap on the available tab. Each
 * tab click sets the selected states and swaps the matching fragment into the container by tag.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.OrderCouponListFragment
import kotlinx.android.synthetic.main.activity_order_coupon.*

class OrderCouponActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val EXTRA_ORDER_CODE = "EXTRA_ORDER_CODE"
        const val RESULT_COUPON = "RESULT_COUPON"
        /**
         * A null intent or a missing extra both yield null, because the safe call stops early and
         * the cast is to a nullable type.
         */
        fun resolve(data: Intent?) = data?.getSerializableExtra(RESULT_COUPON) as ApiCouponBO?

        fun start(context: Context) {
            context.startActivity(Intent(context, OrderCouponActivity::class.java))
        }

        /**
         * The result comes back to the caller's onActivityResult under the given request code, and
         * resolve can read it from there.
         */
        fun start(context: Activity, request: Int, orderCode: String) {
            context.startActivityForResult(Intent(context, OrderCouponActivity::class.java)
                    .apply { putExtra(EXTRA_ORDER_CODE, orderCode) }, request)
        }
    }

    private lateinit var availableFrag: Fragment
    private lateinit var unavailableFrag: Fragment

    private var orderCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips the layout and the fragment setup, so the lateinit fragments stay
        // unset for this instance.
        if (!assertLogin()) return
        setContentView(R.layout.activity_order_coupon)
        orderCode = intent.getStringExtra(EXTRA_ORDER_CODE)
        initFragment()
        initView()
        // performClick goes through onClick, so the first tab is set up the same way as a real
        // tap; it must come after initView, or no listener is attached yet.
        tv_tab_available.performClick()
    }

    private fun initFragment() {
        availableFrag = OrderCouponListFragment.newInstance(orderCode, 1)
        unavailableFrag = OrderCouponListFragment.newInstance(orderCode, 2)
    }

    private fun switchFragment(fragment: Fragment, tag: String) = switchFragment(R.id.fragment_container, fragment, tag)

    private fun initView() {
        tv_tab_available.setOnClickListener(this)
        tv_tab_unavailable.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // A null view or any other id changes nothing.
        when (p0?.id) {
            R.id.tv_tab_available -> {
                tv_tab_available.isSelected = true
                tv_tab_unavailable.isSelected = false
                switchFragment(availableFrag, "AVAILABLE")
            }
            R.id.tv_tab_unavailable -> {
                tv_tab_available.isSelected = false
                tv_tab_unavailable.isSelected = true
                switchFragment(unavailableFrag, "UNAVAILABLE")
            }
        }
    }

}
