/*
 * Shows the score records for one type as a paged list with section headers, which can be
 * refreshed and extended by loading more. onCreate creates the view model and gives it the type.
 * onViewCreated binds the list, refresh layout and empty view through PageKnife, then starts a
 * refresh, and onRefreshStart forwards it to viewModel.refresh.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ScoreListWithHeadersAdapter
import com.dralavex.smart.parking.client.model.ApiScoreBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.ScoreAcquireListViewModel
import com.dralavex.smart.parking.views.EmptyView
import com.dralavex.smart.parking.views.SmartRefreshLayout
import com.dralavex.smart.parking.vo.SectionScoreVO

private const val ARG_TYPE = "ARG_TYPE"

class ScoreAcquireListFragment : RefreshFragment() {
    /**
     * Set in onCreate, before any view callback reads it.
     */
    private lateinit var viewModel: ScoreAcquireListViewModel

    /**
     * One adapter per fragment instance; it is given both to the RecyclerView and to PageKnife.
     */
    private val scoreAdapter = ScoreListWithHeadersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = initViewModel(ScoreAcquireListViewModel::class.java)
        arguments?.let {
            // Falls back to 1 when the bundle lacks ARG_TYPE. With no arguments at all, the view
            // model's type is left as it was.
            viewModel.type = it.getInt(ARG_TYPE, 1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_score_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs before startRefresh, so the adapter and paging callbacks exist when the
        // first refresh begins.
        initView()
        startRefresh()
    }

    override fun onRefreshStart() {
        viewModel.refresh()
    }

    // Loads the next page, using the creation time of the last item as the cursor
    private fun loadMore(item: SectionScoreVO) {
        // item.t must hold an ApiScoreBO here, or the cast throws ClassCastException.
        viewModel.loadMore((item.t as ApiScoreBO).createTime.time)
    }


    private fun initView() {
        // view!! holds because initView is called only from onViewCreated, after onCreateView
        // returned the inflated layout.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = scoreAdapter
            vertical()
            addItemDecoration(ItemDecorationFactory.createMarginLeft())
        }

        // Ties viewModel.scoreList to the adapter, list, refresh layout and empty view, and passes
        // loadMore as the callback that fetches the next page.
        PageKnife.bindPageData(
            this,
            viewModel.scoreList,
            scoreAdapter,
            view!!.findViewById<RecyclerView>(R.id.recycler_view),
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout),
            view!!.findViewById<EmptyView>(R.id.empty_view),
            this::loadMore
        )
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @param type integer type.
         */
        @JvmStatic
        fun newInstance(type: Int) =
            ScoreAcquireListFragment().apply {
                // The type travels in the arguments bundle so that onCreate can read it.
                arguments = Bundle().apply {
                    putInt(ARG_TYPE, type)
                }
            }
    }


}
