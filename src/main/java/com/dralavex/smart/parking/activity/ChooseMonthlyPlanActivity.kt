/*
 * Lists the monthly plans offered for one park and plate and returns the tapped plan to the
 * calling activity. The caller starts it with launchForResult, the view model's monthlyPlanList
 * LiveData fills the adapter, and a tap stores the plan in the result intent, which the caller
 * reads back with resolveResult after RESULT_OK.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.MonthlyPlanAdapter
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.viewmodel.ChooseMonthlyPlanViewModel
import kotlinx.android.synthetic.main.activity_choose_montyly_plan.*

class ChooseMonthlyPlanActivity : BaseActivity() {
    private lateinit var monthlyPlanAdapter: MonthlyPlanAdapter
    // Filled in onCreate from the launch extras and passed to the view model's load call.
    private var parkId: Long? = null
    private var plate: String? = null
    private lateinit var viewModel: ChooseMonthlyPlanViewModel

    companion object {
        private const val EXTRA_PARK_ID = "EXTRA_PARK_ID"
        private const val EXTRA_PLATE = "EXTRA_PLATE"
        private const val RESULT_MONTHLY_PLAN = "RESULT_MONTHLY_PLAN"
        fun launchForResult(activity: Activity, plate: String, parkId: Long, request: Int) {
            val intent = Intent(activity, ChooseMonthlyPlanActivity::class.java)
            intent.putExtra(EXTRA_PLATE, plate)
            intent.putExtra(EXTRA_PARK_ID, parkId)
            activity.startActivityForResult(intent, request)
        }

        /**
         * Casts without checks, so it throws if the intent lacks the plan extra; use it only on a
         * RESULT_OK intent from this screen.
         */
        fun resolveResult(intent: Intent): ApiMonthlyPlanBO {
            return intent.getSerializableExtra(RESULT_MONTHLY_PLAN) as ApiMonthlyPlanBO
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_montyly_plan)
        viewModel = initViewModel(ChooseMonthlyPlanViewModel::class.java)
        // getLongExtra gives 0 when the extra is absent.
        parkId = intent.getLongExtra(EXTRA_PARK_ID, 0)
        plate = intent.getStringExtra(EXTRA_PLATE)
        // A missing plate closes the screen before views or observers exist; no result is set, so
        // the caller sees RESULT_CANCELED.
        if (parkId == null || plate == null) {
            finish()
            return
        }
        // The adapter must exist before the observer can deliver data to onMonthlyPlanListChanged.
        initView()
        initEvent()
        viewModel.loadMonthlyPlanList(parkId!!, plate!!)
    }

    private fun initEvent() {
        viewModel.monthlyPlanList.observe(this, Observer<Resource<List<ApiMonthlyPlanBO>>> { onMonthlyPlanListChanged(it) })
    }

    private fun onMonthlyPlanListChanged(resource: Resource<List<ApiMonthlyPlanBO>>?) {
        if (resource != null && resource.isSuccess && resource.data != null) {
            // Failures and null data leave the list unchanged; nothing shows an empty state here.
            monthlyPlanAdapter.replaceData(resource.data!!)
        }
    }

    private fun initView() {
        monthlyPlanAdapter = MonthlyPlanAdapter()
        rv_monthly_plans.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_monthly_plans.adapter = monthlyPlanAdapter
        monthlyPlanAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val bo = monthlyPlanAdapter.getItem(position)
            val intent = Intent()
            // resolveResult reads it back under the same key.
            intent.putExtra(RESULT_MONTHLY_PLAN, bo)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
