/*
 * Shows a paged list of coupons of one type, read from the fragment arguments. The type goes to
 * the view model in onViewCreated, and initView then binds the adapter, list, refresh layout and
 * empty view to the view model's couponList through PageKnife. Each onResume starts a refresh,
 * which calls viewModel.refresh. loadMore is handed to PageKnife and turns a coupon into the
 * createTime value used as the paging point.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ParkCouponAdapter
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.CouponListViewModel
import kotlinx.android.synthetic.main.fragment_coupon_list.*

private const val ARG_COUPON_TYPE = "ARG_COUPON_TYPE"

class CouponListFragment : RefreshFragment() {

    companion object {

        @JvmStatic
        fun newInstance(couponType: Int): CouponListFragment {
            return CouponListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COUPON_TYPE, couponType)
                }
            }
        }
    }

    /**
     * Stays 1 when there are no arguments or the key is missing, because getInt below also falls
     * back to 1.
     */
    private var couponType: Int = 1

    private lateinit var parkCouponAdapter: ParkCouponAdapter
    private lateinit var viewModel: CouponListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            couponType = it.getInt(ARG_COUPON_TYPE, 1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is made here, not in onCreate. couponType must already be read by now so
        // it can be set before initView binds the list.
        viewModel = initViewModel(CouponListViewModel::class.java)
        // onResume comes after onViewCreated, so the first refresh already sees this type.
        viewModel.type = couponType
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so coming back to this screen reloads the list from the
        // start.
        startRefresh()
    }

    override fun onRefreshStart() {
        super.onRefreshStart()
        viewModel.refresh()
    }

    private fun loadMore(coupon: ApiCouponBO) {
        // Passes the .time value of the coupon's createTime to the view model as the point to page
        // from.
        viewModel.loadMore(coupon.createTime.time)
    }

    private fun initView() {
        // The adapter gets the same couponType as the view model.
        parkCouponAdapter = ParkCouponAdapter(couponType)
        // recycler_view and the other synthetic views exist only after onCreateView has returned
        // the layout, which is why initView runs from onViewCreated.
        recycler_view.adapter = parkCouponAdapter
        recycler_view.vertical()
        recycler_view.addItemDecoration(ItemDecorationFactory.createOnlyMarginTop())
        recycler_view.isNestedScrollingEnabled = true

        PageKnife.bindPageData(
            this,
            viewModel.couponList,
            parkCouponAdapter,
            recycler_view,
            refresh_layout,
            empty_view,
            ::loadMore
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false)
    }
}
