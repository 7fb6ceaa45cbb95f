/*
 * Shows bills under three tabs, all, charge and expense, each backed by its own BillListFragment.
 * The fragments are built once as fields, so switching tabs swaps the same three instances into
 * fragment_container by tag.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.app.Constants
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.BillListFragment
import com.dralavex.smart.parking.views.TabViewGroup

class BillListActivity : RefreshActivity() {
    private var Tag = "BillListActivity"

    private val allFragment = BillListFragment.newInstance(Constants.BILL_TYPE_ALL)
    private val chargeFragment = BillListFragment.newInstance(1)
    private val expenseFragment = BillListFragment.newInstance(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_list)
        initView()
    }

    private fun initView() {
        val tabViewGroup: TabViewGroup = findViewById(R.id.tab_group)
        // Maps the tapped tab's view id to its fragment; ids outside the three tabs are ignored.
        tabViewGroup.setOnTabSelectedListener { view ->
            when (view.id) {
                R.id.tab_all
                -> switchFragment(R.id.fragment_container, allFragment, "all")
                R.id.tab_charge
                -> switchFragment(R.id.fragment_container, chargeFragment, "charge")
                R.id.tab_expense
                -> switchFragment(R.id.fragment_container, expenseFragment, "expense")
            }
        }
        // Selected only after the listener is registered, so this first selection can load the all
        // fragment.
        tabViewGroup.selectTab(R.id.tab_all)
    }
}
