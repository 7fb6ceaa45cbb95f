/*
 * Shows completed parking records in three tabs, each backed by its own list fragment built once
 * in onCreate and swapped into the same container. A tab selection runs switchFragment with a
 * fixed tag per tab, and the "all" tab is selected once the listener is in place. Hidden-state
 * changes on this fragment are passed down to its children.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.views.TabViewGroup

class CompleteParkingRecordFragment : Fragment() {

    /**
     * Created once and reused on every tab switch, so each tab keeps the same list fragment
     * instance.
     */
    private lateinit var allFragment: ParkingRecordListFragment
    private lateinit var parkFragment: ParkingRecordListFragment
    private lateinit var roadFragment: ParkingRecordListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three lists share the first argument 1; park and road add a second argument of 1 and
        // 2.
        allFragment = ParkingRecordListFragment.newInstance(1)
        parkFragment = ParkingRecordListFragment.newInstance(1, 1)
        roadFragment = ParkingRecordListFragment.newInstance(1, 2)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complete_parking_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TabViewGroup>(R.id.tab_group).setOnTabSelectedListener {
            when (it.id) {
                R.id.tab_all -> {
                    switchFragment(R.id.container, allFragment, "ALL")
                }
                R.id.tab_park -> {
                    switchFragment(R.id.container, parkFragment, "PARK")
                }
                R.id.tab_road -> {
                    switchFragment(R.id.container, roadFragment, "ROAD")
                }
            }
        }
        // Selects the "all" tab after the listener is registered.
        view.findViewById<TabViewGroup>(R.id.tab_group)
            .selectTab(R.id.tab_all)
    }

    /**
     * Child fragments are not told when this parent is hidden or shown, so the flag is passed on
     * to each child; a child hidden by the tabs stays hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val children = childFragmentManager.fragments
        children.forEach {
            // This is a direct call, not a hide transaction, so each child's own isHidden flag is
            // left unchanged. With the parent shown (false) and a child hidden by the tabs (true),
            // the child still gets true.
            it.onHiddenChanged(hidden || it.isHidden)
        }
    }

}
