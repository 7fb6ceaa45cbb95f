/*
 * Lists the coupons for one order in a refreshable list. newInstance stores the order code and
 * coupon type in the arguments, and onCreate reads them back. onViewCreated builds the view model
 * and adapter, binds them through PageKnife and starts a refresh. The refresh load is
 * loadOrderCouponList, called with the same code and type.
 */
package com.dralavex.smart.parking.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.OrderCouponActivity
import com.dralavex.smart.parking.adapter.ParkCouponAdapter
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.CouponListViewModel
import kotlinx.android.synthetic.main.fragment_coupon_list.*

private const val ARG_COUPON_TYPE = "ARG_COUPON_TYPE"
private const val ARG_ORDER_CODE = "ARG_ORDER_CODE"

/** The coupons of an order: type 1 those it can use (a tap returns the coupon to OrderCouponActivity's caller), 2 those it cannot. */
class OrderCouponListFragment : RefreshFragment() {

    companion object {
        @JvmStatic
        fun newInstance(orderCode: String?, type: Int) = OrderCouponListFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ORDER_CODE, orderCode)
                putInt(ARG_COUPON_TYPE, type)
            }
        }
    }

    private var orderCode = ""
    private var couponType = 1
    private lateinit var viewModel: CouponListViewModel
    private lateinit var couponAdapter: ParkCouponAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderCode = arguments?.getString(ARG_ORDER_CODE).orEmpty()
        // The type falls back to 1 both when the key is absent and when there are no arguments at
        // all.
        couponType = arguments?.getInt(ARG_COUPON_TYPE, 1) ?: 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_coupon_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = initViewModel(CouponListViewModel::class.java)
        couponAdapter = ParkCouponAdapter(couponType, forOrder = true)
        recycler_view.adapter = couponAdapter
        recycler_view.vertical()
        // Only type 1 gets a click listener; for any other type, taps do nothing.
        if (couponType == 1) couponAdapter.setOnItemClickListener { _, _, position ->
            couponAdapter.getItem(position)?.let {
                // The result Intent carries the coupon under RESULT_COUPON, and finishing right
                // after delivers it to the caller.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(OrderCouponActivity.RESULT_COUPON, it))
                requireActivity().finish()
            }
        }
        // The empty load-more callback means no further pages are requested, so the list holds
        // what one load returns.
        PageKnife.bindPageData(this, viewModel.couponList, couponAdapter, recycler_view, refresh_layout, empty_view) {}
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.loadOrderCouponList(orderCode, couponType)
    }
}
