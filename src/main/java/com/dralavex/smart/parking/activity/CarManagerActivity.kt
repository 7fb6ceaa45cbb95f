/*
 * Shows the signed-in user's cars in a list and lets them add cars, remove them, pick a default
 * car, open details and start authentication. The list comes from CarManageViewModel: loadCarList
 * runs on every onResume and on each pull-to-refresh, and each carList emission replaces the
 * adapter data through onRefreshUI. Removing a car and setting the default go through the view
 * model, and their envRemoveCar and envSetDefaultCar resources drive the app bar progress and
 * patch the adapter in place instead of reloading the list. Coming back from the add or detail
 * screens, opened with the two request codes, starts a refresh.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.CarManageAdapter
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.dialog.HintDialog
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.isEmpty
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.viewmodel.CarManageViewModel
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.EmptyView
import com.dralavex.smart.parking.views.SmartRefreshLayout

class CarManagerActivity : RefreshActivity() {

    /**
     * Holds the only on-screen copy of the car list; remove and set-default results change it
     * directly.
     */
    private val carManageAdapter = CarManageAdapter()

    companion object {
        // Request codes for the add and detail screens; onActivityResult refreshes for either one.
        const val REQUEST_ADD_CAR = 1001;
        const val REQUEST_EDIT_CAR = 1002;
    }

    private lateinit var viewModel: CarManageViewModel;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the login check fails, nothing below runs, so no layout or view model is set up.
        if (!assertLogin(this)) return
        setContentView(R.layout.activity_car_manage)
        // Must be assigned before initView, because initView binds viewModel.carList.
        viewModel = initViewModel(CarManageViewModel::class.java);
        initView()
        initEvent()
        // Only shows the refresh indicator; the list itself is loaded from onResume, which runs
        // after onCreate.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshing(true);
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes to the front, which also covers the first open.
        viewModel.loadCarList()
    }

    override fun onRefreshStart() {
        super.onRefreshStart()
        viewModel.loadCarList()
    }

    private fun initEvent() {
        viewModel.envRemoveCar.observe(this, Observer {
            onRemoveCar(it)
        })
        viewModel.envSetDefaultCar.observe(this, Observer {
            onSetDefaultCar(it);
        })
    }

    /**
     * LOADING shows the app bar progress. SUCCESS hides it and marks the returned id as the
     * default in the adapter. ERROR shows a toast and hides it. A null resource or a null id
     * changes nothing.
     */
    private fun onSetDefaultCar(resource: Resource<Long>?) {
        if (resource == null) return;
        when (resource.status) {
            Status.SUCCESS -> {
                val id = resource.data
                findViewById<Appbar>(R.id.appbar).hideProgress()
                id?.let {
                    carManageAdapter.setDefault(it);
                }
            }
            Status.ERROR -> {
                toastResource(this, resource)
                findViewById<Appbar>(R.id.appbar).hideProgress()
            }
            Status.LOADING -> {
                findViewById<Appbar>(R.id.appbar).showProgress()
            }
        }
    }

    /**
     * Handles results the same way as onSetDefaultCar. On success it removes the car with the
     * returned id, and if that leaves the adapter empty it switches to the empty view.
     */
    private fun onRemoveCar(resource: Resource<Long>?) {
        if (resource == null) return;
        when (resource.status) {
            Status.SUCCESS -> {
                val id = resource.data
                findViewById<Appbar>(R.id.appbar).hideProgress()
                id?.let {
                    carManageAdapter.removeCarById(id)
                    if (carManageAdapter.isEmpty()) {
                        findViewById<EmptyView>(R.id.empty_view).empty()
                    }
                }
            }
            Status.ERROR -> {
                toastResource(this, resource)
                findViewById<Appbar>(R.id.appbar).hideProgress()
            }
            Status.LOADING -> {
                findViewById<Appbar>(R.id.appbar).showProgress()
            }
        }
    }

    private fun initView() {
        initClickEvents()
        findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = carManageAdapter;
            vertical()
            addItemDecoration(ItemDecorationFactory.createMarginLeft())
        }
        //点击无车辆添加车辆按钮
        findViewById<TextView>(R.id.tv_add_car_empty).antiQuickClick {
            // Under REQUEST_ADD_CAR, coming back from adding a car triggers a refresh in
            // onActivityResult.
            AddCarActivity.launch(this, REQUEST_ADD_CAR)
        }
        // Clicks on buttons inside a row go to handleAdapterItemClick, while a click on the row
        // itself opens the detail screen; view!! expects the listener to always pass a view.
        carManageAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = carManageAdapter.getItem(position);
            data?.let {
                handleAdapterItemClick(data, view!!);
            }
        }
        carManageAdapter.setOnItemClickListener { _, _, position ->
            carManageAdapter.getItem(position)?.let { CarDetailActivity.launch(this, it.id, REQUEST_EDIT_CAR) }
        }
        // Each carList emission replaces the adapter data through onRefreshUI.
        bindRefreshData(viewModel.carList, this::onRefreshUI);
    }

    /**
     * 点击添加车辆按钮
     */
    private fun initClickEvents() {
        findViewById<TextView>(R.id.tv_add_car).antiQuickClick {
            AddCarActivity.launch(this, REQUEST_ADD_CAR)
        }
    }

    /**
     * 列表按钮点击
     */
    private fun handleAdapterItemClick(item: ApiCarManageBO, view: View) {
        when (view.id) {
            //删除
            R.id.btn_remove -> {
                viewModel.removeCar(item.id);
            }
            //无感支付
            R.id.rl_enable_auto_pay -> {
                Toast.makeText(this, "暂不支持无感支付", Toast.LENGTH_SHORT).show()
            }
            //选择默认车辆
            R.id.rl_set_default_car -> {
                // Blocks only when the list has exactly one car and that car is the default. With
                // one car, data[0] is the clicked item. With two cars, the request goes straight
                // to setDefaultCar.
                if (carManageAdapter.data.size == 1) {
                    val car = carManageAdapter.data[0];
                    if (car.isDefaultIs) {
                        //只有一辆默认车辆，弹窗提示无法取消默认车辆状态
                        HintDialog.show(this, "当前只有一辆车辆\n不能取消默认状态") {
                            dismiss();
                        }
                        return;
                    }
                }
                viewModel.setDefaultCar(item.id);
            }
            //车辆认证
            R.id.tv_view_car_auth_status -> {
                authCar(item);
            }
        }
    }

    /**
     * 车辆认证跳转界面
     * @param item
     */
    private fun authCar(item: ApiCarManageBO) {
        // Any authStatus outside 1 to 4 does nothing.
        when (item.authStatus) {
            // 未认证
            1 -> {
                CarAuthActivity.launch(this, item.id, item.numberPlate);
            }
            // 认证成功
            2 -> {
                AuthSuccessActivity.start(this, item);
            }
            //认证中
            3 -> {
                startActivity(Intent(this@CarManagerActivity, CarUpdataResultActivity::class.java))
            }
            //认证失败
            4 -> {
                // Shows authRemark as the message; the confirm button closes the dialog and
                // reopens authentication for the same car.
                HintDialog.show(this, item.authRemark, "重新认证") {
                    dismiss();
                    CarAuthActivity.launch(this@CarManagerActivity, item.id, item.numberPlate);
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, so returning by cancel or back also refreshes the list.
        if (requestCode == REQUEST_ADD_CAR || requestCode == REQUEST_EDIT_CAR) {
            startRefresh();
        }
    }

    /**
     * A null list is passed to setNewData unchanged.
     */
    private fun onRefreshUI(cars: List<ApiCarManageBO>?) {
        carManageAdapter.setNewData(cars);
    }
}
