/*
 * Shows a parking plate's existing monthly card and lets the user pick a renewal package, then
 * hands off to the charge screen. The caller supplies the plate and card through launchForResult,
 * and onCreate reads them back from the intent. A successful load from the view model's LiveData
 * fills the adapter with packages copied from the first plan. The adapter's select listener stores
 * the chosen package, and the confirm button needs one before it opens MonthlyDetailActivity. When
 * that screen returns OK, this one passes OK back to its caller and closes.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Toast

import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.MonthlyParkPackageAdapter
import com.dralavex.smart.parking.client.model.ApiMonthlyCardExtBO
import com.dralavex.smart.parking.client.model.ApiMonthlyPlanBO
import com.dralavex.smart.parking.client.model.ApiNewMonthlyBO
import com.dralavex.smart.parking.client.model.MonthlyParkPackageVO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.prettyDateOnlyFormat
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.utils.BeanUtils
import com.dralavex.smart.parking.viewmodel.RenewMonthlyServiceViewModel
import com.yizisu.basemvvm.utils.textFrom

import io.reactivex.Single
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_renew_monthly_service.*

//续费车牌包月服务
class RenewMonthlyServiceActivity : RefreshActivity() {

    companion object {

        /**
         * The result comes back to the given fragment under the request code. The card should be
         * non-null, because initView and onRefreshStart dereference it with !!.
         */
        fun launchForResult(fragment: Fragment, plate: String, newMonthlyBO: ApiNewMonthlyBO, request: Int) {
            Intent(fragment.context, RenewMonthlyServiceActivity::class.java).apply {
                putExtra(EXTRA_PLATE, plate)
                putExtra(EXTRA_PARK_BO, newMonthlyBO)
            }.also {
                fragment.startActivityForResult(it, request)
            }
        }

        /**
         * Returns null when the extra is absent.
         */
        fun resolveData(data: Intent): ApiNewMonthlyBO? {
            return data.getSerializableExtra(EXTRA_PARK_BO) as ApiNewMonthlyBO?
        }

        private const val EXTRA_PLATE = "EXTRA_PLATE"
        private const val EXTRA_PARK_BO = "EXTRA_PARK_BO"

        /**
         * Request code for MonthlyDetailActivity, checked again in onActivityResult.
         */
        const val REQUEST_CHARGE = 1001
    }

    private lateinit var plate: String
    private lateinit var monthlyParkPackageAdapter: MonthlyParkPackageAdapter
    // Stays null until the user taps a package. While it is null, confirm only shows a toast.
    private var selectedPackage: MonthlyParkPackageVO? = null
    private lateinit var viewModel: RenewMonthlyServiceViewModel
    private var newMonthlyBO: ApiNewMonthlyBO? = null
    // The card-extension list of the first plan from the most recent successful load.
    private var apiMonthlyCardExtBOList: List<ApiMonthlyCardExtBO> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_monthly_service)

        viewModel = initViewModel(RenewMonthlyServiceViewModel::class.java)
        // A missing plate becomes an empty string rather than failing.
        plate = intent.getStringExtra(EXTRA_PLATE) ?: ""
        newMonthlyBO = resolveData(intent)
        // initView runs before initEvent so the lateinit adapter exists before the observer can
        // deliver data.
        initView()
        initEvent()
        startRefresh()
    }

    private fun initEvent() {
        viewModel.newListMonthlyDetailData.observe(this, Observer { resource ->
            newListMonthlyDetailDataChanged(resource)
        })
    }

    private fun newListMonthlyDetailDataChanged(resource: Resource<List<ApiMonthlyPlanBO>>?) {
        // Stops the refresh indicator on any finished state, success or error, but not while
        // loading.
        if (resource != null && resource.status != Status.LOADING) refresh_layout.stop()
        if (resource == null || !resource.isSuccess()) return
        val list = resource.data ?: return
        // Only the first plan is used. If the list is empty or that plan has no card entries, the
        // adapter keeps whatever it already showed.
        list.takeIf { !it.isNullOrEmpty() && it[0].monthlyCardExtBOList?.isNotEmpty() == true }
            ?.also { datumList ->
                apiMonthlyCardExtBOList = datumList[0].monthlyCardExtBOList
                Single.just(apiMonthlyCardExtBOList).map {
                    // Converts each ApiMonthlyCardExtBO into a MonthlyParkPackageVO for the
                    // adapter.
                    BeanUtils.copy(apiMonthlyCardExtBOList, MonthlyParkPackageVO::class.java)
                }.xsubscribe(Consumer {
                    monthlyParkPackageAdapter.setNewData(it)
                })
            }
    }

    override fun onRefreshStart() {
        // Throws if the screen was started without the card extra.
        viewModel.loadListMonthlyDetail(newMonthlyBO!!.monthlyCardId)
    }

    private fun initView() {
        // Maps a status code to its label. A code outside 1 to 3 gives null to textFrom.
        val map = mapOf(
            1 to "生效中",
            2 to "未生效",
            3 to "已过期"
        )
        val bo = newMonthlyBO!!

        tv_monthly_name.textFrom(bo.monthlyCardName)
        tv_monthly_status.textFrom(map[bo.monthlyStatus])
        tv_valid_time.textFrom("生效日期：" + bo.stateDate.prettyDateOnlyFormat() + " ~ " +
                bo.endDate.prettyDateOnlyFormat())
        tv_car_name.textFrom("适用范围：" + bo.areaName)
        // img_temp is shown only for cardType 2.
        if (bo.cardType == 2) {
            img_temp.visible()
        } else {
            img_temp.gone()
        }
        monthlyParkPackageAdapter = MonthlyParkPackageAdapter()
        recycler_view.adapter = monthlyParkPackageAdapter
        recycler_view.vertical()
        monthlyParkPackageAdapter.setOnItemSelectListener {
            selectedPackage = it
        }

        tv_confirm.antiQuickClick {
            selectedPackage?.also {
                // Passes the package's standard as a string, its time unit and duration, and the
                // package and card IDs. The result returns under REQUEST_CHARGE.
                MonthlyDetailActivity.launchForResult(
                    this@RenewMonthlyServiceActivity, plate,
                    it.packageStandard.toString(), bo.monthlyCardName, it.packageTimeUnit, it.packageTime, bo.areaName,
                    it.id, bo.monthlyParkCardId, REQUEST_CHARGE
                )
            } ?: run {
                Toast.makeText(this@RenewMonthlyServiceActivity, "请先选择套餐!", Toast.LENGTH_SHORT).apply {
                    show()
                }
            }
        }

        txt_month_rule.antiQuickClick {
            showMonthlyRule()
        }
    }

    private fun showMonthlyRule() {
        // The branch ID from shared preferences goes into the rule page's query string.
        val branchId = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID")
        WebViewActivity.launch(this, "包月规则", "/api/monthly/pay_agreement?branchId=$branchId",
            false, true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes or a non-OK result are ignored and leave this screen open.
        if (requestCode == REQUEST_CHARGE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
