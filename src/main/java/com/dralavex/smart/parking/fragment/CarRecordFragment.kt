/*
 * Hosts a parking-records screen with two tabs that swap child fragments inside home_3_container,
 * plus a message entry with a red-dot badge. After the view is created, click listeners are wired
 * and the first tab is clicked in code so its list appears. Each tab switch goes through the
 * switchFragment extension, then posts onHiddenChanged(false) so the children and the light status
 * bar are refreshed. The badge is read from a SharedPreferences flag on start and then shown or
 * hidden by EventBus messages, which are enabled in onCreate.
 */
package com.dralavex.smart.parking.fragment

import android.content.Intent
import android.os.Bundle
import android.support.annotation.MainThread
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.MessageActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.extension.lightStatusBar
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible

import kotlinx.android.synthetic.main.fragment_3_layout.*

import org.greenrobot.eventbus.Subscribe

/**
 * 停车记录主页
 */
class CarRecordFragment : BaseFragment() {

    companion object {
        const val TAG = "Fragment3"
    }

    //停车订单
    private var overdueFragment = ParkingRecordListFragment.newInstance(2)

    //完成订单
    private var completeFragment = CompleteParkingRecordFragment()

    //fragment是否是用户可见
    private var visible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any event is posted, or onEventMainThread never receives the badge
        // updates.
        enableEventBus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_3_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The click goes through the listener set in initView, so it selects the first tab and
        // attaches its fragment; calling it before initView would do nothing.
        tv_tab_overdue.performClick()
    }

    override fun onResume() {
        super.onResume()
        // Resuming while shown is treated as becoming visible, so children and the status bar are
        // refreshed; a fragment hidden by its host's tabs stays hidden.
        onHiddenChanged(isHidden)
    }

    private fun initView() {
        initClickEvents()
    }

    private fun initClickEvents() {
        tv_tab_overdue.antiQuickClick {
            tv_tab_overdue.isSelected = true
            tv_tab_complete.isSelected = false
            switchFragment(overdueFragment, "OVERDUE")
        }
        tv_tab_complete.antiQuickClick {
            tv_tab_overdue.isSelected = false
            tv_tab_complete.isSelected = true
            switchFragment(completeFragment, "COMPLETE")
        }
        rl_message.antiQuickClick {
            startActivity(Intent(context, MessageActivity::class.java))
        }
    }

    /**
     * 切换tab
     */
    private fun switchFragment(fragment: Fragment, type: String) {
        switchFragment(this, R.id.home_3_container, fragment, type)
        // Deferred to the view's message queue, so the visibility refresh runs after the current
        // click handling rather than inside it.
        view?.post {
            onHiddenChanged(false)
        }
    }

    @Subscribe
    @MainThread
    fun onEventMainThread(msg: EventMessageBO) {
        // Codes other than 1357 and 1358 leave the badge as it is.
        when (msg.code) {
            1357 -> {
                message_red_point.visible()
            }
            1358 -> {
                message_red_point.gone()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-read on every start so the badge reflects a flag written while this fragment was
        // stopped; an absent key hides the badge.
        message_red_point.setVisible(SPUtils.getInstance().getBoolean("KEY_HAS_NEW_MESSAGE", false))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Child fragments are not told when their parent is hidden, so the hidden state is
        // forwarded to every child; a child hidden by the tabs stays hidden.
        val childFs = childFragmentManager.fragments
        childFs.forEach {
            // Example: the parent is shown (false) and a child is hidden by the tabs (true), so
            // false || true passes true and that child stays hidden.
            it.onHiddenChanged(hidden || it.isHidden)
        }
        // Kept so resetStatusBar only changes the status bar while this fragment is shown.
        visible = !hidden
        if (!hidden) resetStatusBar()
    }

    private fun resetStatusBar() {
        if (visible) {
            activity?.lightStatusBar(true)
        }
    }


}
