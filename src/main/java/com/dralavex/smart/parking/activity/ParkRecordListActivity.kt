/*
 * Shows parking records in two tabs: an overdue list built with
 * ParkingRecordListFragment.newInstance(2) and a CompleteParkingRecordFragment. Both fragments are
 * created once when the activity is constructed and reused on every tab switch. onCreate sets the
 * layout, checks login, wires the tab and back handlers through antiQuickClick, and then opens the
 * completed tab. After each switch, the shown fragment is told that it is visible on a posted
 * callback.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import android.support.v4.app.Fragment

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.CompleteParkingRecordFragment
import com.dralavex.smart.parking.fragment.ParkingRecordListFragment
import kotlinx.android.synthetic.main.activity_park_record_list.*

class ParkRecordListActivity : BaseActivity() {
    companion object {
        const val TAG = "Fragment3"
    }

    // Field initializers run at construction, so both fragments exist even if the login check
    // later fails.
    private var overdueFragment: ParkingRecordListFragment = ParkingRecordListFragment.newInstance(2)
    private var completeFragment: CompleteParkingRecordFragment = CompleteParkingRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_record_list)
        // The layout is already set when this check runs, so a failed check still leaves the
        // inflated view but no handlers.
        if (!assertLogin()) return
        initView()
        // Opens the completed tab first by simulating a tap on it.
        tv_tab_complete.performClick()
    }

    private fun initView() {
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
        appbar_back.antiQuickClick {
            finish()
        }
    }

    // Every switch, including the first one from onCreate, ends with a visible callback to the
    // fragment being shown.
    private fun switchFragment(fragment: Fragment, tag: String) {
        switchFragment(R.id.fragment_container, fragment, tag)
        // Tell the shown fragment it is visible once the switch has been laid out
        fragment_container.post {
            fragment.onHiddenChanged(false)
        }
    }
}
