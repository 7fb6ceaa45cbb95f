/*
 * Shows one car's details, loaded by an id taken from the launching intent, and lets the user
 * start authentication, remove the car, or make it the default. onCreate reads the id, wires the
 * click and switch subscriptions in initView, observes the view model's three LiveData streams in
 * initEvent, and then requests the detail. Each stream's Resource status drives the progress
 * indicator and which controls are enabled. The plate and canAuth fields are filled from the last
 * loaded detail and later read by authCar, and any activity result causes a reload.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.handleResource
import com.dralavex.smart.parking.extension.setVisible
import com.dralavex.smart.parking.extension.visible
import com.dralavex.smart.parking.viewmodel.CarManageViewModel
import kotlinx.android.synthetic.main.activity_car_detail.*

class CarDetailActivity : BaseActivity() {

    // Stays 0 when the intent has no EXTRA_CAR_ID, and that 0 is then passed to every view model
    // call.
    private var carId = 0L

    private lateinit var viewModel: CarManageViewModel

    private var plate = ""

    // Becomes false only when a loaded detail has authStatus 3. Nothing here sets it back to true,
    // so a later reload with another status leaves it false.
    private var canAuth = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_detail)
        viewModel = initViewModel(CarManageViewModel::class.java)
        carId = intent.getLongExtra(EXTRA_CAR_ID, 0L)
        initView()
        initEvent()
        // The result of this request arrives through the carDetail observer registered in
        // initEvent.
        viewModel.loadCarDetail(carId)
    }

    private fun initEvent() {
        viewModel.carDetail.observe(this, Observer { onCarDetailChanged(it) })
        viewModel.envRemoveCar.observe(this, Observer { onRemoveCar(it) })
        viewModel.envSetDefaultCar.observe(this, Observer { onSetDefaultCar(it) })
    }

    // On success, the switch and commit button are locked because the car is now the default. On
    // error, commit is re-enabled so the user can retry, and a toast appears only for API
    // exceptions that carry a message.
    private fun onSetDefaultCar(resource: Resource<Long>?) {
        resource?.let {
            when (resource.status) {
                Status.SUCCESS -> {
                    appbar.hideProgress()
                    swc_default.isEnabled = false
                    tv_commit.isEnabled = false
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show()
                }
                Status.LOADING -> {
                    appbar.showProgress()
                    tv_commit.isEnabled = false
                }
                Status.ERROR -> {
                    appbar.hideProgress()
                    tv_commit.isEnabled = true
                    if (resource.isApiException)
                        resource.message?.let {
                            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                        }
                }
                else -> {
                }
            }
        }
    }

    private fun onRemoveCar(it: Resource<Long>?) {
        // The view model's remove result is passed to handleResource along with the progress,
        // content and empty views, and finish() is supplied as the callback.
        handleResource(it, appbar, content_container, empty_view) { finish() }
    }

    private fun onCarDetailChanged(it: Resource<ApiCarManageBO>?) {
        it?.let {
            when (it.status) {
                Status.SUCCESS -> {
                    content_container.visible()
                    appbar.hideProgress()
                    // If data is null on success, the container is still shown and progress
                    // hidden, but no field is updated.
                    it.data?.let {
                        plate = it.numberPlate
                        tv_plate.text = plate
                        // Any status outside 1..4 leaves the auth labels as they were. The label
                        // is marked selected only for status 1.
                        when (it.authStatus) {
                            1 -> {
                                txt_auth_ed.text = "未认证"
                                txt_auth_ed.isSelected = true
                                tv_auth_car.text = "未认证"
                            }
                            2 -> {
                                txt_auth_ed.text = "认证成功"
                                txt_auth_ed.isSelected = false
                                tv_auth_car.text = "认证成功"
                            }
                            3 -> {
                                txt_auth_ed.text = "认证中"
                                txt_auth_ed.isSelected = false
                                canAuth = false
                                tv_auth_car.text = "认证中"
                            }
                            4 -> {
                                txt_auth_ed.text = "认证失败"
                                tv_auth_car.text = "认证失败"
                                txt_auth_ed.isSelected = false
                            }
                        }
                        tv_sign.setVisible(it.isLabelIs)
                        // Setting isChecked also emits through the checkedChanges subscription.
                        // For example, with isDefaultIs true, the emitted true enables tv_commit,
                        // and the line below disables it again.
                        swc_default.isChecked = it.isDefaultIs
                        swc_default.isEnabled = !it.isDefaultIs
                        tv_commit.isEnabled = false
                    }
                }
                Status.ERROR -> appbar.hideProgress()
                Status.LOADING -> appbar.showProgress()
                else -> {
                }
            }
        }
    }

    private fun initView() {
        tv_auth_car.antiQuickClick().subscribe {
            authCar()
        }.addTo(disposables)
        appbar.findViewById<TextView>(R.id.appbar_right_text).antiQuickClick().subscribe {
            viewModel.removeCar(carId)
        }.addTo(disposables)
        // rxbinding's checkedChanges also emits the current state on subscribe. Commit follows the
        // switch, so unchecking it disables commit.
        swc_default.checkedChanges().subscribe {
            tv_commit.isEnabled = it
        }.addTo(disposables)
        tv_commit.antiQuickClick().subscribe {
            viewModel.setDefaultCar(carId)
        }.addTo(disposables)
    }

    private fun authCar() {
        // The auth screen gets the plate from the last load, which is empty if no detail has
        // loaded yet.
        if (canAuth) CarAuthActivity.launch(this, carId, plate) else
            startActivity(Intent(this, CarUpdataResultActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for every requestCode and resultCode, including cancellation.
        viewModel.loadCarDetail(carId)
    }

    companion object {

        const val EXTRA_CAR_ID = "EXTRA_CAR_ID"

        /**
         * Started for result with the caller's request code, so the caller's onActivityResult runs
         * when this screen finishes.
         */
        fun launch(context: Activity, carId: Long,request:Int) {
            val intent = Intent(context, CarDetailActivity::class.java)
            intent.putExtra(EXTRA_CAR_ID, carId)
            context.startActivityForResult(intent,request)
        }

    }

}
