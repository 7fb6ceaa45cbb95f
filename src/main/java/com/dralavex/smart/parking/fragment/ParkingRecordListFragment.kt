/*
 * Shows parking records filtered by a status and an optional type, and lets the user tick records
 * and pay for them from the account balance. onCreate passes the arguments into the view model and
 * builds the adapter. onViewCreated wires up the list, footer, check-all box and pay button,
 * observes the pay result and user info, and binds paging through PageKnife. Ticking records
 * updates the footer count and totalCost, and user info supplies balancePrice. The pay button
 * compares the two to choose between recharge and a balance payment handed on to PayAgent. Showing
 * the fragment again starts a refresh that reloads both records and user info.
 */
package com.dralavex.smart.parking.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.jakewharton.rxbinding3.widget.checkedChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.ParkingRecordDetailActivity
import com.dralavex.smart.parking.activity.RechargeActivity
import com.dralavex.smart.parking.adapter.ParkingRecordAdapter
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiUserInfoBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.common.RefreshFragment
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.isEmpty
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.pay.PayAgent
import com.dralavex.smart.parking.viewmodel.ParkingRecordViewModel
import com.dralavex.smart.parking.vo.ParkingRecordVO
import com.dralavex.smart.parking.vo.PaymentVO

import kotlinx.android.synthetic.main.fragment_parking_record.*

import java.math.BigDecimal

private const val ARG_TYPE = "ARG_TYPE"
private const val ARG_STATUS = "ARG_STATUS"

class ParkingRecordListFragment : RefreshFragment() {

    /**
     * Record status; a value of 1 turns checking off and keeps the pay footer hidden.
     */
    private var status = 1

    /**
     * Null means no type filter was given.
     */
    private var parkingType: Int? = null

    private lateinit var viewModel: ParkingRecordViewModel

    private lateinit var parkingRecordAdapter: ParkingRecordAdapter

    /**
     * Sum of the ticked records, recomputed by the adapter on each check change.
     */
    private var totalCost = BigDecimal.ZERO

    /**
     * This stays zero until user info loads, so any non-zero total sends the pay button to
     * recharge.
     */
    private var balancePrice = BigDecimal.ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = initViewModel(ParkingRecordViewModel::class.java)

        // getInt returns 0 for a missing key, so the fallback of 1 applies only when there are no
        // arguments.
        status = arguments?.getInt(ARG_STATUS) ?: 1

        parkingType = arguments?.getIntOrNull(ARG_TYPE)

        viewModel.status = status

        viewModel.type = parkingType

        parkingRecordAdapter = ParkingRecordAdapter(status) {
            // The adapter's callback is routed through onHiddenChanged(false), which forwards the
            // shown state to the child fragments and refreshes.
            onHiddenChanged(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_parking_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        initEvent()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // The hidden state is forwarded to every child fragment before any refresh.
        childFragmentManager.fragments.forEach {
            it.onHiddenChanged(hidden)
        }

        if (!hidden) {
            startRefresh()
        }
    }


    /**
     * 初始化View
     */
    private fun initView() {

        initParkRecord()

        initClickEvents()

        viewModel.loadUserInfo()
    }

    /**
     * 初始化点击事件
     */
    private fun initClickEvents() {
        fl_check_all.antiQuickClick {
            // The tap toggles against the checkbox's current state, so one tap selects all and the
            // next clears all.
            checkAll(!cb_check_all.isChecked)
        }

        cb_check_all.checkedChanges()
                .subscribe {
                    // This also fires when the check listener sets isChecked, so the label stays
                    // in step with the adapter.
                    cb_check_all.text = if (it) "清空" else "全选"
                }
                .addTo(disposables)

        btn_pay.antiQuickClick {

            // compareTo ignores scale, so 10.0 and 10.00 count as equal and take the balance path.
            // Example: a total of 12.50 against a balance of 8.00 gives 1 and opens recharge.
            val compareTo = totalCost.compareTo(balancePrice)

            if (compareTo > 0) {

                val toast = Toast.makeText(requireActivity(), "余额不足，将跳转至充值界面", Toast.LENGTH_SHORT)
                toast.show()

                // A plain startActivity returns no result, so the balance is reloaded only by a
                // later refresh.
                startActivity(Intent(activity, RechargeActivity::class.java))
            } else {
                val vo = PaymentVO()
                vo.name = "余额"
                vo.balance = balancePrice
                vo.enabled = balancePrice!!.toFloat() > totalCost.toFloat()
                vo.iconRes = R.drawable.ic_payment_balance
                vo.description = "账户余额$balancePrice"
                vo.mark = "balance"
                // This passes the ticked records with the "balance" mark; the view model's
                // payResult then drives onPayResultChanged.
                viewModel.pay(parkingRecordAdapter.checkedRecords, vo.mark, vo)
            }
        }
    }

    /**
     * 初始化停车记录
     */
    private fun initParkRecord() {
        // Checking starts on and is turned off below for status 1.
        parkingRecordAdapter.checkedEnable = true
        recycler_view.adapter = parkingRecordAdapter
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        if (status == 1) {
            parkingRecordAdapter.checkedEnable = false
            rl_footer.gone()
        }

        parkingRecordAdapter.setOnItemCheckChangeListener {
            // The footer follows whether the adapter has items, except that status 1 always keeps
            // it hidden.
            if (parkingRecordAdapter.isEmpty()) {
                rl_footer.gone()
            } else {
                rl_footer.visible()
            }

            if (status == 1) {
                rl_footer.gone()
            }

            // it is the list of ticked records; its size and total feed the footer.
            tv_record_counts.text = getString(R.string.parking_record_total_orders, it.size)

            totalCost = parkingRecordAdapter.getTotalCost(it)

            tv_total_cost.text = "¥ $totalCost"

            btn_pay.isEnabled = it.isNotEmpty()

            // Keeps the check-all box in step when records are ticked one by one.
            cb_check_all.isChecked = parkingRecordAdapter.isAllCheck
        }

        parkingRecordAdapter.setOnItemClickListener { _, _, position ->
            parkingRecordAdapter.getItem(position)?.let {
                ParkingRecordDetailActivity.launch(activity!!, it.orderCode)
            }
        }
    }

    /**
     * 全选
     */
    private fun checkAll(check: Boolean) {
        cb_check_all.isChecked = check
        parkingRecordAdapter.checkAll(check)
    }


    /**
     * 刷新开始
     */
    override fun onRefreshStart() {
        viewModel.refresh()
        viewModel.loadUserInfo()
    }


    /***
     * 加载更多
     */
    private fun loadMore(item: ParkingRecordVO) {
        // The record's comeTime, in milliseconds, is the paging cursor given to the view model.
        viewModel.loadMore(item.comeTime.time)
    }


    /**
     * 初始化事件
     */
    private fun initEvent() {
        // payResult drives the pay button's label and enabled state, and on success the hand-off
        // to PayAgent.
        viewModel.payResult.observe(this) { onPayResultChanged(it) }

        viewModel.userInfo.observe(this) { onUserInfoChanged(it) }

        PageKnife.bindPageData(this,
                viewModel.parkingRecordList, parkingRecordAdapter,
                recycler_view, refresh_layout, empty_view,
                ::loadMore)
    }

    /**
     * 支付结果改变回调
     */
    private fun onPayResultChanged(resource: Resource<ApiPayResultBO>?) {
        when (resource?.status) {
            Status.SUCCESS -> {

                btn_pay.text = "去缴费"

                btn_pay.isEnabled = true

                resource.data?.let {
                    // The bank card id is null when lastPaymentVO or its bankCardBo is null. On
                    // success, a toast is shown and the list refreshes; the failure callback does
                    // nothing.
                    PayAgent.instance.pay(activity!!, it,
                            viewModel.lastPaymentVO?.bankCardBo?.id?.toString(), {
                        //支付成功回调
                        val toast = Toast.makeText(requireActivity(), "支付成功", Toast.LENGTH_SHORT)
                        toast.show()

                        startRefresh()

                    }) {
                        //支付失败回调
                    }
                }
            }
            Status.ERROR -> {
                toastError(resource)

                btn_pay.text = "去缴费"

                btn_pay.isEnabled = true
            }

            Status.LOADING -> {
                // The button is disabled while loading so the same records cannot be submitted
                // twice; success and error both re-enable it.
                btn_pay.text = "支付中..."

                btn_pay.isEnabled = false
            }
            else -> {}
        }
    }

    /**
     * 用户信息改变回调
     */
    private fun onUserInfoChanged(resource: Resource<ApiUserInfoBO>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                resource.data?.let {
                    // Only a successful load updates the balance; other statuses keep the previous
                    // value.
                    balancePrice = it.balance
                }
            }
            else -> {}
        }
    }

    /**
     * 读取整数参数，未设置（-1）时返回 null
     */
    fun Bundle.getIntOrNull(key: String): Int? {
        // -1 marks an absent key, so a type stored as -1 also reads back as null.
        val value = getInt(key, -1)
        if (value == -1) {
            return null
        }
        return value
    }


    companion object {

        const val REQUEST_PAY = 1001

        /**
         * 创建一个实例
         */
        fun newInstance(status: Int, type: Int? = null): ParkingRecordListFragment {
            val fragment = ParkingRecordListFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_STATUS, status)
            // A null type is left out of the bundle, and getIntOrNull reads it back as null.
            if (type != null) {
                bundle.putInt(ARG_TYPE, type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
