/*
 * Starts a road-parking session. The user picks a plate from a grid, types a lot code and sets a
 * duration, and each change requests the cost and plate type again. commit only checks that the
 * lot is available; a successful check then makes the lotAvailable observer call park with the
 * current inputs. The park result either opens the recharge screen or confirms, and the screen
 * finishes. The duration moves in steps of minuteScale, which the company setting can replace.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.ChoosePlateAdapter
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.viewmodel.IWantStopCarViewModel
import com.dralavex.smart.parking.views.GridSpaceItemDecoration
import com.jakewharton.rxbinding3.widget.textChanges
import kotlinx.android.synthetic.main.activity_i_want_stop_car.*

/** Road parking by lot code: pick a plate, enter the lot, choose the minutes (in steps of the company's minute scale), pay. */
class IWantStopCarActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PLATE = "EXTRA_PLATE"

        fun launch(context: Context, plate: String?) {
            context.startActivity(Intent(context, IWantStopCarActivity::class.java).putExtra(EXTRA_PLATE, plate))
        }
    }

    private lateinit var viewModel: IWantStopCarViewModel
    private val plateAdapter = ChoosePlateAdapter()
    // Preselected from the launch extra; if null, the first loaded plate is chosen.
    private var plate: String? = null
    // Both the step size and the minimum duration. It is 30 until the company setting supplies a
    // positive value.
    private var minuteScale = 30
    // Minutes sent with the cost and park requests; a loaded company scale resets it to one step.
    private var minute = 60
    // Sent with park; replaced whenever a plate type loads.
    private var plateType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When assertLogin fails, no layout or view model is set up and the rest of onCreate is
        // skipped.
        if (!assertLogin()) return
        setContentView(R.layout.activity_i_want_stop_car)
        viewModel = initViewModel(IWantStopCarViewModel::class.java)
        plate = intent.getStringExtra(EXTRA_PLATE)
        rcv_plates.layoutManager = GridLayoutManager(this, 3)
        rcv_plates.addItemDecoration(GridSpaceItemDecoration(3, PixelUtils.dp2px(10), false))
        rcv_plates.adapter = plateAdapter
        // Choosing a plate updates the plate and requests the cost and plate type again.
        plateAdapter.setOnItemCheckChangedListener { plate = it.numberPlate; onInputChanged() }
        initEvent()
        // skipInitialValue avoids a request for the field's starting text. The subscription is
        // kept in disposables.
        edt_lot_code.textChanges().skipInitialValue().subscribe { onInputChanged() }.addTo(disposables)
        // Never goes below one step: at 60 minutes with step 30, minus gives 30, and further taps
        // keep it at 30.
        tv_minus.antiQuickClick { if (minute > minuteScale) setMinute(minute - minuteScale) }
        tv_plus.antiQuickClick { setMinute(minute + minuteScale) }
        tv_commit.antiQuickClick { commit() }
        // Shows the initial 60 minutes. No cost request is made until both a plate and a lot code
        // exist.
        setMinute(minute)
        viewModel.loadPlateList()
        viewModel.loadCompanySetting()
        viewModel.loadWalletBalance()
    }

    private fun initEvent() {
        viewModel.plateList.observe(this, Observer { resource ->
            val plates = resource?.data ?: return@Observer
            // Keeps a plate already chosen, and marks only the plate that matches it as selected.
            if (plate == null) plate = plates.firstOrNull()?.numberPlate
            plates.forEach { it.selected = it.numberPlate == plate }
            plateAdapter.setNewData(plates.toMutableList())
        })
        // A missing or non-positive scale is ignored. A scale of 15 sets the step to 15 and the
        // duration to 15.
        viewModel.companySetting.observe(this, Observer { it?.data?.minuteScale?.takeIf { s -> s > 0 }?.let { s -> minuteScale = s; setMinute(s) } })
        viewModel.cost.observe(this, Observer { tv_cost.text = it?.data?.amount.prettyPriceWithCurrencySign() })
        viewModel.walletBalance.observe(this, Observer { tv_balance.text = it?.data.prettyPriceWithCurrencySign() })
        viewModel.plateType.observe(this, Observer { it?.data?.let { type -> plateType = type } })
        viewModel.lotAvailable.observe(this, Observer {
            when (it?.status) {
                // Park runs only after the availability check succeeds. plate!! relies on commit
                // having checked that a plate is set before checking availability.
                Status.SUCCESS -> viewModel.park(lotCode(), plate!!, plateType, minute)
                Status.ERROR -> toastError(it)
                else -> {}
            }
        })
        viewModel.envPark.observe(this, Observer { onPark(it) })
    }

    private fun lotCode() = edt_lot_code.text.toString().trim()

    private fun setMinute(value: Int) {
        minute = value
        tv_minute.text = getString(R.string.parks_minutes, value)
        onInputChanged()
    }

    // Needs both a plate and a non-empty lot code; with either missing, nothing is requested.
    private fun onInputChanged() {
        val plate = plate ?: return
        if (lotCode().isEmpty()) return
        viewModel.calculateCost(lotCode(), minute, plate)
        viewModel.loadPlateType(plate, lotCode())
    }

    private fun commit() {
        // Checks the plate, then the lot code. Only with both set is availability checked, which
        // leads on to park through the lotAvailable observer.
        when {
            plate.isNullOrEmpty() -> Toast.makeText(this, "请选择车牌", Toast.LENGTH_SHORT).show()
            lotCode().isEmpty() -> Toast.makeText(this, "请输入泊位号", Toast.LENGTH_SHORT).show()
            else -> viewModel.checkLotAvailable(lotCode())
        }
    }

    private fun onPark(resource: Resource<ApiPaymentBO>?) {
        invokeAppbar(resource)
        // Disabled while the park request is loading, so no second park can start.
        tv_commit.isEnabled = resource?.status != Status.LOADING
        when (resource?.status) {
            Status.SUCCESS -> {
                // resultType 2 is treated as a short balance and opens the recharge screen; any
                // other success only confirms. In both cases this screen finishes.
                if (resource.data?.resultType == 2) {
                    Toast.makeText(this, "余额不足，将跳转至充值界面", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this, RechargeActivity::class.java))
                } else Toast.makeText(this, "停车成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            Status.ERROR -> toastError(resource)
            else -> {}
        }
    }
}
