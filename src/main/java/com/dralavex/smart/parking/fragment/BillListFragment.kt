/*
 * Shows a paged, pull-to-refresh bill list, optionally filtered by a type passed in the fragment
 * arguments. newInstance stores the type under ARG_TYPE, encoding null as -1. onCreate decodes it
 * back and hands it to BillListViewModel before any refresh runs. View setup attaches the adapter,
 * vertical layout and a left-margin item decoration, binds billList through PageKnife, then starts
 * a refresh. Loading more uses the bill's createTime as the cursor.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.BillAdapter
import com.dralavex.smart.parking.client.model.ApiMemberBillBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.BillListViewModel
import com.dralavex.smart.parking.vo.SectionBillVO
import kotlinx.android.synthetic.main.fragment_bill_list.*

private const val ARG_TYPE = "ARG_TYPE"

class BillListFragment : RefreshFragment() {

    private var type: Int? = null
    private lateinit var viewModel: BillListViewModel

    private val billAdapter = BillAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = initViewModel(this, BillListViewModel::class.java)
        // Without arguments, type stays null and the view model's type is not assigned here.
        arguments?.let {
            type = it.getInt(ARG_TYPE, -1)
            // -1 marks "no type filter"
            if (type == -1) type = null
            viewModel.type = type
        }
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    private fun loadMore(item: SectionBillVO) {
        // Section items carry the bill in t, and its createTime value becomes the cursor for the
        // next page.
        val time = (item.t as ApiMemberBillBO).createTime.time
        viewModel.loadMore(time)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bill_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        startRefresh()
    }

    private fun initView() {
        recycler_view.adapter = billAdapter
        recycler_view.vertical()
        recycler_view.addItemDecoration(ItemDecorationFactory.createMarginLeft())
        PageKnife.bindPageData(
            this, viewModel.billList, billAdapter, recycler_view, refresh_layout, empty_view,
            { item -> loadMore(item) })
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int?) =
            BillListFragment().apply {
                arguments = Bundle().apply {
                    // Null is stored as -1 because a Bundle int cannot hold null; onCreate maps -1
                    // back to null, so a type of -1 reads as no filter.
                    putInt(ARG_TYPE, type ?: -1)
                }
            }
    }
}
