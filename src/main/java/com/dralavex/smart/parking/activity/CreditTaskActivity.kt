/*
 * Shows a list of points tasks and a row of daily sign-in days, both fed by LiveData from the view
 * model. onCreate builds the task list and adapter, registers the observers, then asks the view
 * model to load tasks, and pull-to-refresh repeats that load. Task results fill the adapter and
 * stop the refresh indicator. Sign data rebuilds the day grid, and tapping today's unsigned day
 * asks the view model to sign, whose result in turn re-requests the sign data. initViews must run
 * before initEvent so that creditTaskAdapter is assigned before any task result can arrive.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.CreditTaskAdapter
import com.dralavex.smart.parking.adapter.DaySignDataAdapter
import com.dralavex.smart.parking.client.model.ApiPointsTaskBO
import com.dralavex.smart.parking.client.model.ApiSignDataBO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.CreditTaskViewModel
import com.yizisu.basemvvm.utils.textFrom
import kotlinx.android.synthetic.main.activity_credit_task.*

class CreditTaskActivity : RefreshActivity() {

    private lateinit var viewModel: CreditTaskViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_task)
        // viewModel must be assigned here, before initEvent and initData, since both use it.
        viewModel = initViewModel(CreditTaskViewModel::class.java)


        initViews()
        initEvent()
        initData()
    }

    // Pull-to-refresh runs the same task load as onCreate.
    override fun onRefreshStart() {
        super.onRefreshStart()
        initData()
    }

    private fun initData() {
        viewModel.loadPointTasks()
    }

    private fun initEvent() {
        // The observers are bound to this activity's lifecycle, so callbacks are only delivered
        // while it is active.
        viewModel.tasks.observe(this, Observer {
            onTasksChanged(it)
        })
        viewModel.signData.observe(this, Observer {
            onShowSignData(it)
        })
        viewModel.isSignSuccessData.observe(this, Observer {
            onClickSign(it)
        })

    }

    // Handles the result of a sign request. LOADING shows the refresh indicator. SUCCESS and ERROR
    // both hide it and re-request sign data, so the day grid matches the server either way. A null
    // resource falls to else and does nothing.
    private fun onClickSign(it: Resource<Any>?) {
        when (it?.status) {
            Status.SUCCESS -> {
                viewModel.getSignDate()
                refresh_layout.stop()
            }
            Status.ERROR -> {
                refresh_layout.stop()
                viewModel.getSignDate()
            }
            Status.LOADING -> {
                refresh_layout.start()
            }
            else -> {}
        }

    }

    // On SUCCESS the adapter contents are replaced with resource.data. ERROR only stops the
    // indicator and keeps the previous list. LOADING and null are ignored.
    private fun onTasksChanged(resource: Resource<List<ApiPointsTaskBO>>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                creditTaskAdapter.setNewData(resource.data)
                refresh_layout.stop()
            }
            Status.ERROR -> {
                refresh_layout.stop()
            }
            else -> {}
        }
    }

    private fun initViews() {
        initCreditTaskList()
    }

    // Assigned in initCreditTaskList, which onCreate runs before registering observers, so
    // onTasksChanged can use it safely.
    private lateinit var creditTaskAdapter: CreditTaskAdapter
    private fun initCreditTaskList() {
        rcv_credit_task.vertical()
        rcv_credit_task.addItemDecoration(ItemDecorationFactory.createVertical(R.dimen.dp_0_5))
        creditTaskAdapter = CreditTaskAdapter()
        rcv_credit_task.adapter = creditTaskAdapter
        // A completed task only shows a short toast. Otherwise taskType picks the screen: "1" or
        // "2" opens car management, "3" opens verification, "4" and "6" open parking records, and
        // "5" opens the person screen. Any other type does nothing.
        creditTaskAdapter.setOnItemClickListener { adapter, view, position ->
            creditTaskAdapter.getItem(position)?.let {
                if(it.isComplete){
                    Toast.makeText(this, "该任务已完成", Toast.LENGTH_SHORT).show()
                }else{
                    when(it.taskType){
                        "1", "2" -> {
                            startActivity(Intent(this,CarManagerActivity::class.java))
                        }
                        "3" -> {
                            VerifiedActivity.start( this)
                        }
                        "4" -> {
                            startActivity(Intent(this,ParkRecordListActivity::class.java))
                        }
                        "5" -> {
                            startActivity(Intent(this,PersonActivity::class.java))
                        }
                        "6" -> {
                            startActivity(Intent(this,ParkRecordListActivity::class.java))
                        }
                    }
                }
            }
        }
    }

    private fun onShowSignData(resource: Resource<List<ApiSignDataBO>>?) {
        // Only successful results are drawn, so loading or error results leave the previous grid
        // in place.
        if (resource?.isSuccess == true) {
            resource.data?.let { datas ->
                for (i in datas) {
                    // If several entries are marked as today, the last one's points win. If none
                    // is, the hint keeps its previous text.
                    if (i.isToday) {
                        daySignHintTv.textFrom("今日签到：+${i.points}")
                    }
                }

                // Span count equals the number of days (at least 1), so every day sits in one row.
                rcvSignDate.layoutManager = GridLayoutManager(this, datas.size.coerceAtLeast(1))
                // A fresh adapter is built for every result, so the grid is replaced rather than
                // appended to.
                val daySignDataAdapter = DaySignDataAdapter()
                daySignDataAdapter.addData(datas)
                daySignDataAdapter.setOnItemClickListener { adapter, view, position ->
                    val data = datas[position]
                    // Only today's entry, and only while it is unsigned, triggers signing. Taps on
                    // other days are ignored.
                    if (data.isToday && data.isSign.not()) {
                        viewModel.clcikSign()
                    }
                }
                rcvSignDate.adapter = daySignDataAdapter
            }

        }
    }
}
