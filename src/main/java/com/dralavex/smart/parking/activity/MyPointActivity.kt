/*
 * Shows the logged-in user's points screen: avatar, available points, level progress with a level
 * icon, today's sign-in state, and rows leading to the task, record and shop screens. onCreate
 * sets the layout, gets MyPointViewModel, wires the click handlers and the LiveData observers,
 * then requests user and point info. onResume requests both again whenever the view model exists.
 * The user-info and point-info handlers act only on non-null SUCCESS resources, so the views keep
 * their last values while loading or after an error.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiPointsDetailBO
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.fragment.UserCenterFragment
import com.dralavex.smart.parking.viewmodel.MyPointViewModel
import com.yizisu.basemvvm.utils.getResDrawable

import kotlinx.android.synthetic.main.activity_my_credit.*

/**
 * 我的积分
 */
class MyPointActivity : BaseActivity() {

    // Stays unassigned when the login check ends onCreate early, which is why onResume tests
    // isInitialized before use.
    private lateinit var viewModel : MyPointViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a login, the login screen opens and this one finishes before any layout, view
        // model or observer is set up.
        if (!assertLogin()) return finish()

        setContentView(R.layout.activity_my_credit)
        viewModel = initViewModel(MyPointViewModel::class.java)
        initView()
        initEvent()
        initData()
    }

    // Runs from both onCreate and onResume, so on a normal first start both requests go out twice.
    private fun initData() {
        viewModel.loadUserInfo()
        viewModel.loadPointInfo()
    }

    override fun onResume() {
        super.onResume()
        // Reading the lateinit before assignment would throw UninitializedPropertyAccessException,
        // so this guard covers the early-exit path of onCreate.
        if (::viewModel.isInitialized) initData()
    }

    private fun initEvent() {
        viewModel.userInfo.observe(this, Observer { onUserInfoChanged(it) })
        viewModel.pointInfo.observe(this, Observer { onPointInfoChanged(it) })
        viewModel.signData.observe(this, Observer { onGetSignData(it) })
    }

    private fun onGetSignData(data: Resource<List<ApiSignDataBO>>?) {
        // Resets to 未签到 first, so a null resource, null data or a list with no entry that is both
        // today and signed shows not signed; the status field is not checked.
        isSignTv.text = "未签到"
        data?.let {
            it.data?.forEach {
                if(it.isToday && it.isSign) {
                    isSignTv.text = "已签到"
                }
            }
        }
    }

    private fun onPointInfoChanged(resource: Resource<ApiPointsDetailBO>?) {
        resource?.let {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        tv_level_info.text = "${data.historyIntegral}/${data.nextRankIntegral}"
                        // 进度条宽度按当前积分与下一等级积分的比例计算
                        val width = iv_level_bg.width * ((if (data.historyIntegral > 0) data.historyIntegral else 1) / data.nextRankIntegral.toFloat())
                        // Example: with a 300 px background, historyIntegral 150 and
                        // nextRankIntegral 600, the bar is 300 × 0.25 = 75 px; a historyIntegral
                        // of 0 is counted as 1.
                        iv_level_bar.layoutParams = iv_level_bar.layoutParams.apply {
                            this.width = width.toInt()
                        }
                        val res = UserCenterFragment.getUserLevelIconRes(data)

                        val drawable = getResDrawable(res)
                        // setCompoundDrawables draws nothing without bounds, so the bounds are set
                        // here from the drawable's minimum size.
                        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        tv_level_info.setCompoundDrawables(drawable, null, null, null)

                    }
                }
                else -> {}
            }
        }
    }

    private fun onUserInfoChanged(resource: Resource<ApiUserInfoBO>?) {
        resource?.let {
            when (it.status) {
                Status.SUCCESS -> {
                    // The default avatar shows until headImgPath loads.
                    it.data?.let { data ->
                        Glide.with(this)
                            .setDefaultRequestOptions(
                                RequestOptions().placeholder(R.drawable.sm_default_avatar)
                            )
                            .load(data.headImgPath)
                            .into(iv_avatar)

                        // A null integral is shown as 0.
                        canUsePointTv.text = "可用积分：${data.integral ?: 0L}"
                    }
                }
                else -> {}
            }
        }
    }

    private fun initView() {
        initClickEvents()
    }

    private fun initClickEvents() {

        rl_credit_task.antiQuickClick { startActivity(Intent(this, CreditTaskActivity::class.java)) }
        rl_credit_records.antiQuickClick { CreditRecordActivity.launch(this, 1) }
        rl_credit_shop.antiQuickClick { startActivity(Intent(this, CreditShopActivity::class.java)) }
    }
}
