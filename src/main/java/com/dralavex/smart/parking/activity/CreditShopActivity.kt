/*
 * Runs the points shop: it loads the user's point balance, then pages coupons priced in points
 * into a list and handles exchanging one. When user info loads successfully, the content is shown
 * and startRefresh is called, which reaches onRefreshStart for the first page; later pages come
 * through loadMore via PageKnife. An exchange goes from the confirm dialog to viewModel.exchange
 * and then to the envExchange observer. That observer updates the shared creditPoints balance and
 * the exchanged coupon's count.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ScoreAdapter
import com.dralavex.smart.parking.client.model.ApiCouponBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.viewmodel.MyScoreViewModel
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.SmartRefreshLayout
import com.yizisu.basemvvm.utils.setImageFromNet

import de.hdodenhof.circleimageview.CircleImageView

/**
 *我的积分商城
 */
class CreditShopActivity : RefreshActivity() {

	/**
	 * Set only when an exchange is confirmed, so they refer to the last confirmed item; onExchange
	 * toggles this button and bumps that coupon's count.
	 */
	private var btnExchange: View? = null
	private var exchangeCoupon: ApiCouponBO? = null
	private lateinit var viewModel: MyScoreViewModel
	private var scoreAdapter: ScoreAdapter = ScoreAdapter()
	/**
	 * Point balance written by both the user-info and exchange results and pushed to the adapter
	 * through setScore.
	 */
	private var creditPoints: Long = 0L

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_credit_shop)
		    if (!assertLogin()) return
		// Must run before initView, because the PageKnife binding there reads
		// viewModel.couponList.
		viewModel = initViewModel(MyScoreViewModel::class.java)
		initView()
		initEvent()
		initData()
	}

	private fun initEvent() {
		viewModel.userInfo.observe(this, Observer(this::onUserInfoChanged))
		viewModel.envExchange.observe(this, Observer(this::onExchange))
	}

	private fun onExchange(resource: Resource<Long>?) {
		when (resource?.status) {
			Status.SUCCESS -> {
				btnExchange?.isEnabled = true
				resource.data?.let {
					creditPoints = it
					findViewById<TextView>(R.id.tv_credit_points)
							.text = getString(R.string.my_credit_activity_available_credit_points, creditPoints)
					scoreAdapter.setScore(creditPoints)
					// Adds one to the coupon's exchangeTimes; the !! throws if that count is null.
					exchangeCoupon?.let { coupon -> coupon.exchangeTimes = coupon.exchangeTimes!! + 1 }
					scoreAdapter.notifyDataSetChanged()
					Toast.makeText(this@CreditShopActivity, "兑换成功", Toast.LENGTH_SHORT).show()
				}
			}
			// Disabling the tapped button while the request runs keeps it from being sent twice;
			// an error re-enables it. A success with null data also re-enables it but leaves the
			// balance unchanged.
			Status.LOADING -> btnExchange?.isEnabled = false
			Status.ERROR -> btnExchange?.isEnabled = true
			else -> {
			}
		}
	}

	private fun onUserInfoChanged(resource: Resource<ApiUserInfoBO>?) {
		when (resource?.status) {
			Status.SUCCESS -> {
				resource.data?.let {
					// A null integral shows as 0 points.
					creditPoints = it.integral ?: 0
					findViewById<TextView>(R.id.tv_credit_points)
							.text = getString(R.string.my_credit_activity_available_credit_points, creditPoints)
					scoreAdapter.setScore(creditPoints)
					findViewById<CircleImageView>(R.id.iv_avatar).setImageFromNet(it.headImgPath)
					findViewById<Appbar>(R.id.appbar).hideProgress()
					findViewById<LinearLayout>(R.id.content_container).visible()
					// 加载第一页
					startRefresh()
				}
			}
			Status.ERROR -> findViewById<Appbar>(R.id.appbar).hideProgress()
			Status.LOADING -> findViewById<Appbar>(R.id.appbar).showProgress()
			else -> {
			}
		}
	}

	override fun onRefreshStart() {
		viewModel.refresh()
	}

	/**
	 * Requests the next page using the createTime.time of the item that PageKnife's binding passes
	 * in.
	 */
	private fun loadMore(item: ApiCouponBO) {
		viewModel.loadMore(item.createTime.time)
	}

	private fun initData() {
		viewModel.loadUserInfo()
	}

	private fun initView() {
		initClickEvents()

		findViewById<RecyclerView>(R.id.recycler_view).apply {
			vertical()
			adapter = scoreAdapter
		}

		scoreAdapter.setOnItemChildClickListener { _, view, position ->
			when (view?.id) {
				R.id.tv_exchange -> {
					// A null item at that position is ignored.
					scoreAdapter.getItem(position)?.let {
						exchange(view, it)
					}
				}
			}
		}

		// 绑定分页数据
		PageKnife.bindPageData(
				this,
				viewModel.couponList,
				scoreAdapter,
				findViewById(R.id.recycler_view),
				findViewById<SmartRefreshLayout>(R.id.refresh_layout),
				findViewById(R.id.empty_view),
				this::loadMore
		)
	}

	private fun initClickEvents() {
		findViewById<Appbar>(R.id.appbar)
				.tvRightText.antiQuickClick {
					// Type 2 opens CreditRecordActivity with its exchange-record title.
					CreditRecordActivity.launch(this, 2)
				}
	}

	/**
	 * 兑换
	 */
	private fun exchange(view: View, couponBO: ApiCouponBO) {
		// Nothing is stored or sent unless the dialog is confirmed, so cancelling leaves the
		// previous button and coupon in place.
		DialogFactory.confirm(this, "兑换提示", "兑换该优惠券需要${couponBO.exchangeIntegral}积分,是否要兑换?") {
			btnExchange = view
			exchangeCoupon = couponBO
			viewModel.exchange(couponBO.id)
		}
	}
}
