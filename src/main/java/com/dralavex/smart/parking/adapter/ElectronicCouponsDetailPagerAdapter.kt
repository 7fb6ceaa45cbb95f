/*
 * Pages electronic coupon records by type: each page is a RecordFragment that reads its type from
 * arguments, loads records through its own ElectronicCouponsRecordViewModel and fills a plain
 * list. The page position doubles as the type, with position 0 sent as no type. Records flow from
 * the view model's recordData LiveData into the fragment's adapter only when the result is a
 * success.
 */
package com.dralavex.smart.parking.adapter

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.bean.ElectronicRecordBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.prettyFullFormat
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.viewmodel.ElectronicCouponsRecordViewModel

/** The electronic coupon records in three pages: all, received (type 1) and spent (type 2). */
class ElectronicCouponsDetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The type argument of each page equals its title's index: 0, 1 or 2.
     */
    private val titles = arrayOf("全部", "收入", "支出")

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment = RecordFragment().apply {
        arguments = Bundle().apply { putInt("type", position) }
    }

    /**
     * Nested rather than inner, so the fragment holds no reference to the pager adapter and keeps
     * the no-argument constructor fragments need for recreation.
     */
    class RecordFragment : BaseFragment() {
        private val recordAdapter = object : BaseQuickAdapter<ElectronicRecordBO, BaseViewHolder>(R.layout.item_wallet_log) {
            override fun convert(helper: BaseViewHolder, item: ElectronicRecordBO) {
                helper.setText(R.id.tv_title, item.title)
                helper.setText(R.id.tv_time, item.createTime.prettyFullFormat())
                // Type 2 is shown as spending with "-", any other type with "+".
                helper.setText(R.id.tv_amount, (if (item.type == 2) "-" else "+") + item.amount.prettyPriceFormat())
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                RecyclerView(inflater.context).apply { vertical(); adapter = recordAdapter }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val viewModel = initViewModel(ElectronicCouponsRecordViewModel::class.java)
            viewModel.recordData.observe(this, Observer { if (it?.isSuccess == true) recordAdapter.setNewData(it.data) })
            // takeIf turns type 0, and absent arguments, into null, so the all page requests no
            // filter.
            viewModel.loadRecord(arguments?.getInt("type")?.takeIf { it > 0 })
        }
    }
}
