/*
 * Shows a list of fragments as pages in a ViewPager and keeps a DotGroup page indicator in step
 * with it. setNewData swaps the list, resizes the dots, re-checks the dot for the current page and
 * then refreshes the pager.
 */
package com.dralavex.smart.parking.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import com.dralavex.smart.parking.views.DotGroup

class HomeCardAdapter(fm: FragmentManager, var data: List<Fragment>, private val viewPager: ViewPager, private val dotGroup: DotGroup) : FragmentStatePagerAdapter(fm) {
  fun setNewData(list: List<Fragment>) {
    this.data = list
    dotGroup.count = list.size
    dotGroup.check(viewPager.currentItem)
    notifyDataSetChanged()
  }

  override fun getItem(position: Int): Fragment? {
    return if (position >= data.size) null else data[position]
  }

  override fun getCount(): Int {
    return data.size
  }

  /**
   * Returning POSITION_NONE makes the pager treat every existing page as stale, so
   * notifyDataSetChanged in setNewData rebuilds all pages from the new list.
   */
  override fun getItemPosition(`object`: Any): Int {
    return POSITION_NONE
  }

}
