/*
 * Lets the user type a licence plate on a popup keyboard, checks its length against the chosen
 * plate type and submits it through AddCarViewModel. onCreate builds the views, registers
 * observers on the view model's two LiveData streams, and then requests the plate prefix. Results
 * come back through the observers rather than as return values. isNewEnergyCar holds the plate
 * type and follows the tv_new_energy toggle.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.parkingwang.keyboard.PopupKeyboard
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.viewmodel.AddCarViewModel
import com.dralavex.smart.parking.views.MyKeyboardInputController

import kotlinx.android.synthetic.main.activity_add_plate.*

class AddCarActivity : BaseActivity() {
    private lateinit var viewModel: AddCarViewModel
    // Sets the length addCar requires: true needs 8 characters, false needs 7. Both the toggle
    // taps and the keyboard proxy update it.
    private var isNewEnergyCar = false
    private lateinit var mPopupKeyboard: PopupKeyboard

    companion object {
        /**
         * Started for a result, so the caller learns from RESULT_OK that a car was added.
         */
        fun launch(activity: Activity, request: Int) {
            activity.startActivityForResult(Intent(activity, AddCarActivity::class.java), request)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_plate)
        viewModel = initViewModel(AddCarViewModel::class.java)
        initView()
        initEvent()
        // Requested after initEvent, so its result reaches the input through onPlatePrefixChanged.
        viewModel.loadPlatePrefix()
    }

    private fun initEvent() {
        viewModel.envAddCar.observe(this, Observer {
            onAddCar(it)
        })
        viewModel.platePrefix.observe(this, Observer {
            onPlatePrefixChanged(it)
        })
    }

    // Only a successful prefix is applied to the input. Loading, error and null are ignored.
    private fun onPlatePrefixChanged(it: Resource<String>?) {
        when (it?.status) {
            Status.SUCCESS -> {
                input_view.updateNumber(it.data)
                input_view.performLastPendingFieldView()
            }
            else -> {}
        }
    }

    // LOADING disables tv_add_car to block repeat submits, ERROR re-enables it for a retry, and
    // SUCCESS sets RESULT_OK and closes. A null resource does nothing.
    private fun onAddCar(it: Resource<Any>?) {
        when (it?.status) {
            Status.SUCCESS -> {
                appbar.hideProgress()
                setResult(Activity.RESULT_OK)
                finish()
            }
            Status.LOADING -> {
                tv_add_car.isEnabled = false
                appbar.showProgress()
            }
            Status.ERROR -> {
                appbar.hideProgress()
                tv_add_car.isEnabled = true
            }
            else -> {}
        }
    }

    private fun initView() {
        tv_new_energy.antiQuickClick().subscribe {
            tv_new_energy.isSelected = !tv_new_energy.isSelected
            isNewEnergyCar = tv_new_energy.isSelected
        }.addTo(getDisposables())
        tv_add_car.antiQuickClick().subscribe {
            addCar()
        }.addTo(getDisposables())
        mPopupKeyboard = PopupKeyboard(this)
        mPopupKeyboard.attach(input_view, this)
        // The proxy receives plate-type changes from the keyboard controller, so the toggle and
        // the flag also follow the keyboard, not only taps.
        mPopupKeyboard.controller
                ?.setDebugEnabled(true)
                ?.bindLockTypeProxy(object : MyKeyboardInputController.ButtonProxyImpl(tv_new_energy) {

                    override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
                        super.onNumberTypeChanged(isNewEnergyType)
                        if (isNewEnergyType) {
                            tv_new_energy.isSelected = true
                            isNewEnergyCar = true
                        } else {
                            tv_new_energy.isSelected = false
                            isNewEnergyCar = false
                        }
                    }
                })
    }

    private fun addCar() {
        // Example: with isNewEnergyCar false, a 7-character number is sent, while an 8-character
        // one only shows a toast.
        val plateNo = input_view.number
        // New-energy plates have 8 characters, ordinary plates 7
        if ((isNewEnergyCar && plateNo.length != 8)
                || (!isNewEnergyCar && plateNo.length != 7)) {
            Toast.makeText(this, "请输入完整的车牌号", Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.addCar(isNewEnergyCar, plateNo)
    }

    // Runs on every resume, including the first.
    override fun onResume() {
        super.onResume()
        input_view.performFirstFieldView()
    }
}
