/*
 * Shows the member's own page: a header with avatar, mobile, level icon, points, balance,
 * electronic coupon balance and credit, a fixed menu list, a service phone line, and taps that
 * open the matching screens. onCreate connects three view model LiveData streams to handlers that
 * fill the header. onResume and onHiddenChanged call refresh. refresh asks for the about-us data
 * and, when logged in, the user info; when logged out it resets the header instead. Each handler
 * returns early when there is no view, and the user and points handlers also return when logged
 * out. An event with code 9527 resets the header too.
 */
package com.dralavex.smart.parking.fragment

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.annotation.MainThread
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.account.LoginActivity
import com.dralavex.smart.parking.activity.AccountSafetyActivity
import com.dralavex.smart.parking.activity.BillListActivity
import com.dralavex.smart.parking.activity.CarManagerActivity
import com.dralavex.smart.parking.activity.CouponActivity
import com.dralavex.smart.parking.activity.CustomServiceActivity
import com.dralavex.smart.parking.activity.DiscountActivity
import com.dralavex.smart.parking.activity.ElectronicCouponsActivity
import com.dralavex.smart.parking.activity.InvoiceListActivity
import com.dralavex.smart.parking.activity.MessageActivity
import com.dralavex.smart.parking.activity.MyBankCardActivity
import com.dralavex.smart.parking.activity.MyPointActivity
import com.dralavex.smart.parking.activity.PersonActivity
import com.dralavex.smart.parking.activity.RechargeActivity
import com.dralavex.smart.parking.activity.ShareActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiAboutUsBO
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.lightStatusBar
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.viewmodel.Fragment4ViewModel
import com.dralavex.smart.parking.vo.UserCenterMenuVO
import com.dralavex.smart.parking.activity.SettingActivity
import com.yizisu.basemvvm.mvvm.mvvm_helper.MessageBus
import kotlinx.android.synthetic.main.fragment_user_center.*
import org.greenrobot.eventbus.Subscribe

/**
 * 我的
 */
class UserCenterFragment : BaseFragment() {

    companion object {
        const val TAG = "Fragment4"

        /**
         * The icon of the member's level; rank 1 is the lowest.
         */
        @JvmStatic
        fun getUserLevelIconRes(data: ApiPointsDetailBO): Int = when (data.rank) {
            // Ranks 2 to 5 each get their own icon, and any other rank gets the level-1 icon; for
            // example, rank 7 or rank 0 shows sm_ic_user_level_1.
            2 -> R.drawable.sm_ic_user_level_2
            3 -> R.drawable.sm_ic_user_level_3
            4 -> R.drawable.sm_ic_user_level_4
            5 -> R.drawable.sm_ic_user_level_5
            else -> R.drawable.sm_ic_user_level_1
        }
    }

    /**
     * Set in onCreate before the observers are attached, so every later use depends on onCreate
     * having run first.
     */
    private lateinit var viewModel: Fragment4ViewModel
    /**
     * Created once with the fragment, so it outlives the view; initView hands it the menu list
     * again each time a view is made.
     */
    private val menuAdapter = UserCenterMenuAdapter()

    //fragment是否是用户可见
    private var visible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = initViewModel(Fragment4ViewModel::class.java)
        enableEventBus()
        // The observers use the fragment as lifecycle owner, not its view, so they can fire while
        // no view exists; this is why each handler checks the view first.
        viewModel.userInfo.observe(this, Observer { onUserInfoChanged(it) })
        viewModel.pointInfo.observe(this, Observer { onPointInfoChanged(it) })
        viewModel.aboutUs.observe(this, Observer { onAboutUsChanged(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        rcv_user_menus.layoutManager = LinearLayoutManager(context)
        rcv_user_menus.isNestedScrollingEnabled = false
        rcv_user_menus.adapter = menuAdapter
        // Ten fixed entries; each names the activity its row opens, and their order here is their
        // order on screen.
        menuAdapter.setNewData(listOf(
            UserCenterMenuVO(R.drawable.sm_ic_user_center_car, R.string.user_center_car, CarManagerActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_coupon, R.string.user_center_coupon, CouponActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_invoice, R.string.user_center_invoice, InvoiceListActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_bank_card, R.string.user_center_bank_card, MyBankCardActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_bill, R.string.user_center_bill, BillListActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_message, R.string.user_center_message, MessageActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_share, R.string.user_center_share, ShareActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_service, R.string.user_center_service, CustomServiceActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_safety, R.string.user_center_safety, AccountSafetyActivity::class.java),
            UserCenterMenuVO(R.drawable.sm_ic_user_center_setting, R.string.user_center_setting, SettingActivity::class.java)
        ))
        // getItem yields null for a position outside the data, and then nothing is started.
        menuAdapter.setOnItemClickListener { _, _, position ->
            menuAdapter.getItem(position)?.let { startActivity(Intent(context, it.activity)) }
        }

        ll_user_header.antiQuickClick {
            // Login is checked at tap time, so a logged-in member opens the profile and anyone
            // else opens login.
            startActivity(Intent(context, if (ProUtils.isLogin()) PersonActivity::class.java else LoginActivity::class.java))
        }
        ll_points.antiQuickClick { startActivity(Intent(context, MyPointActivity::class.java)) }
        ll_balance.antiQuickClick { startActivity(Intent(context, RechargeActivity::class.java)) }
        ll_ecoupon.antiQuickClick { startActivity(Intent(context, ElectronicCouponsActivity::class.java)) }
        // The host activity is cast to a nullable AppCompatActivity, so a detached fragment passes
        // null to DiscountActivity.start.
        ll_credit.antiQuickClick { DiscountActivity.start(activity as AppCompatActivity?) }
    }

    /**
     * About-us is requested in either login state. User info is requested only when logged in;
     * otherwise the header is reset directly, without a request.
     */
    private fun refresh() {
        viewModel.loadAboutUs()
        if (ProUtils.isLogin()) viewModel.loadUserInfo() else showLoggedOut()
    }

    private fun showLoggedOut() {
        // The synthetic view lookups below need the view, so this returns early without one.
        // Otherwise it restores the placeholder avatar and login prompt, hides the level icon and
        // puts the none text in all four values.
        if (view == null) return
        iv_avatar.setImageResource(R.drawable.sm_ic_user_center_avatar)
        tv_mobile.setText(R.string.user_center_login)
        iv_level.gone()
        tv_points.setText(R.string.user_center_none)
        tv_balance.setText(R.string.user_center_none)
        tv_ecoupon.setText(R.string.user_center_none)
        tv_credit.setText(R.string.user_center_none)
    }

    private fun onUserInfoChanged(resource: Resource<ApiUserInfoBO>?) {
        // Drops loading or failed results, results that arrive with no view, and results that
        // arrive after logout. For example, a reply landing after the 9527 event cannot refill the
        // header that showLoggedOut cleared.
        if (resource == null || resource.status != Status.SUCCESS || view == null || !ProUtils.isLogin()) return
        val data = resource.data ?: return
        // The data is posted as the last value under key -102 before the header is filled.
        MessageBus.postLastValue(-102, data)
        Glide.with(this).load(data.headImgPath).into(iv_avatar)
        tv_mobile.text = data.mobile
        // Missing points show as 0 and a missing coupon balance shows as zero money; balance goes
        // to the formatter as it is.
        tv_points.text = (data.integral ?: 0L).toString()
        tv_balance.text = data.balance.prettyPriceWithCurrencySign()
        tv_ecoupon.text = (data.electronicCouponBalance ?: java.math.BigDecimal.ZERO).prettyPriceWithCurrencySign()
        // Prefers the credit rating, then the credit score, then the none string.
        tv_credit.text = data.creditRating ?: data.creditScore ?: getString(R.string.user_center_none)
    }

    private fun onPointInfoChanged(resource: Resource<ApiPointsDetailBO>?) {
        if (resource == null || resource.status != Status.SUCCESS || view == null || !ProUtils.isLogin()) return
        val data = resource.data ?: return
        // This is the only place the level icon is shown; showLoggedOut hides it again.
        iv_level.setImageResource(getUserLevelIconRes(data))
        iv_level.visible()
    }

    private fun onAboutUsChanged(resource: Resource<ApiAboutUsBO>?) {
        // There is no login check here, so the service phone also shows when logged out. Null data
        // or a null phone leaves the line as it was.
        if (resource == null || resource.status != Status.SUCCESS || view == null) return
        val phone = resource.data?.servicePhone ?: return
        tv_service_phone.text = getString(R.string.user_center_service_phone, phone)
        tv_service_phone.visible()
    }

    /**
     * Codes other than 9527 are ignored.
     */
    @Subscribe
    @MainThread
    fun onEventMainThread(msg: EventMessageBO) {
        // 9527: the user logged out
        if (msg.code == 9527) showLoggedOut()
    }

    override fun onResume() {
        super.onResume()
        // visible stays true until onHiddenChanged reports hidden, so a hidden fragment that
        // resumes with its activity neither reloads nor touches the status bar.
        if (visible) {
            resetStatusBar()
            refresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Every time the fragment is shown again it reloads, so the data is fresh on each switch
        // back.
        visible = !hidden
        if (!hidden) {
            resetStatusBar()
            refresh()
        }
    }

    private fun resetStatusBar() {
        // Checks visible again, so a call made while hidden does nothing.
        if (visible) {
            activity?.lightStatusBar(false)
        }
    }
}

/**
 * One row per menu entry: icon and title.
 */
private class UserCenterMenuAdapter : BaseQuickAdapter<UserCenterMenuVO, BaseViewHolder>(R.layout.item_user_center_menu) {
    /**
     * Fills one row from the item's icon and title resources.
     */
    override fun convert(helper: BaseViewHolder, item: UserCenterMenuVO) {
        helper.setImageResource(R.id.iv_user_menu_icon, item.icon)
            .setText(R.id.tv_user_menu_title, item.title)
    }
}
