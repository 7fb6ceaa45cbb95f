/*
 * Lets the user pick an extra parking duration for a plate and lot code on two wheels, shows the
 * price, and submits a renewal payment. Hour and minute wheel selections are stored in fields;
 * each change recomputes the total minutes and asks RenewPaymentViewModel for a cost, whose result
 * fills the total price label. The minute wheel is only filled once the time scale loads. A
 * payment result either finishes the screen or opens RechargeActivity for a top-up, and a
 * successful result from that screen also finishes this one.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCompanySettingBO
import com.dralavex.smart.parking.client.model.ApiParkingAmountBO
import com.dralavex.smart.parking.client.model.ApiPaymentBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.prettyPriceFormat
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.viewmodel.RenewPaymentViewModel
import com.dralavex.smart.parking.views.WheelView
import java.math.BigDecimal

class RenewPaymentActivity : BaseActivity() {
    /**
     * Read from the launching intent; may be null, in which case the lot code and plate labels are
     * left unset and null is still passed to renewPayment.
     */
    private var parkCode: String? = null
    private lateinit var plate: String
    private lateinit var viewModel: RenewPaymentViewModel

    /**
     * Twenty-four zero-padded entries, so each item parses with toInt to an hour from 0 to 23.
     */
    private var hourList: List<String> = listOf(
        "00", "01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10",
        "11", "12", "13", "14",
        "15", "16", "17", "18",
        "19", "20", "21", "22",
        "23"
    )
    /**
     * Rebuilt from the server's minute scale each time onTimeScaleChanged gets a successful
     * result.
     */
    private var minutes = ArrayList<String>()

    /**
     * Last selected wheel items. They start at "00", so submitting before touching a wheel sends 0
     * minutes.
     */
    private var hour = "00"
    private var minute = "00"

    companion object {
        const val REQUEST_PAY = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_payment)

        viewModel = initViewModel(RenewPaymentViewModel::class.java)
        parkCode = intent.getStringExtra("PARKCODE")
        plate = intent.getStringExtra("PLATENUM")

        // Observers are attached after the views and before loadTimeScale is called.
        this.initView()

        this.initEvent()
        viewModel.loadTimeScale()
    }

    private fun initEvent() {
        viewModel.run {
            balance.observe(this@RenewPaymentActivity, Observer {
                this@RenewPaymentActivity.onBalanceChanged(it)
            })
            timeScale.observe(this@RenewPaymentActivity, Observer {
                this@RenewPaymentActivity.onTimeScaleChanged(it)
            })
            cost.observe(this@RenewPaymentActivity, Observer {
                this@RenewPaymentActivity.onCostChanged(it)
            })
            envRenewPayment.observe(this@RenewPaymentActivity, Observer {
                this@RenewPaymentActivity.onRenewPayment(it)
            })
        }
    }

    /**
     * LOADING disables the submit button to block repeat submissions. ERROR re-enables it and
     * toasts. On SUCCESS, resultType 1 means paid, so it toasts and closes. resultType 2 means the
     * balance must be topped up first, so it launches the recharge screen for a result.
     */
    private fun onRenewPayment(resource: Resource<ApiPaymentBO>?) {
        if (resource != null) {
            when(resource.status) {
                Status.SUCCESS -> {
                    if(resource.data != null) {
                        if(resource.data!!.resultType == 1) {// 付款成功
                            Toast.makeText(this@RenewPaymentActivity, "续费成功", Toast.LENGTH_SHORT).show()
                            finish()
                        } else if(resource.data!!.resultType == 2) {// 需要充值
                            var btnCompile = findViewById<Button>(R.id.btn_compile)
                            btnCompile.isEnabled = true
                            // The price passed on is the formatted text that onCostChanged last
                            // wrote to the label, not a number.
                            val totalPrice = findViewById<TextView>(R.id.totalPrice).text.toString().trim()
                            RechargeActivity.launchForResult(this, resource.data!!.bizType, resource.data!!.bizIds, totalPrice, REQUEST_PAY)
                        }
                    }
                }
                Status.ERROR -> {
                    var btnCompile = findViewById<Button>(R.id.btn_compile)
                    btnCompile.isEnabled = true
                    toastResource(resource)
                }
                Status.LOADING -> {
                    var btnCompile = findViewById<Button>(R.id.btn_compile)
                    btnCompile.isEnabled = false
                }
            }
        }
    }

    /**
     * Only the data is checked, not the status, so a LOADING or ERROR resource carrying no data
     * leaves the shown price unchanged.
     */
    private fun onCostChanged(resource: Resource<ApiParkingAmountBO>?) {
        if (resource?.data != null) {
            this@RenewPaymentActivity
                .findViewById<TextView>(R.id.totalPrice)
                .text = resource.data!!.amount!!.prettyPriceFormat()
        }
    }

    private fun onTimeScaleChanged(resource: Resource<ApiCompanySettingBO>?) {
        if (resource != null) {
            when(resource.status) {
                Status.SUCCESS -> {
                    if(resource.data != null) {
                        var data = resource.data!!
                        minutes.clear()

                        // A null or zero scale is forced to 1, so the division below never divides
                        // by zero. A scale of 1 yields the entries 00, 1, 2 … 59.
                        if(data.minuteScale != null && data.minuteScale == 0) {
                            data.minuteScale = 1
                        } else if(data.minuteScale == null) {
                            data.minuteScale = 1
                        }

                        // t bounds the loop as a second stop beside the 60-minute limit. For a
                        // scale above 60, t is 0 and only "00" is listed.
                        val t = 60 / data.minuteScale!!

                        minutes.add("00")

                        // minute steps of minuteScale below 60
                        if (t >= 0) {
                            // Worked example with scale 15: t is 4, and the loop adds 15, 30 and
                            // 45, then stops when min reaches 60, giving 00, 15, 30, 45.
                            var min = 0
                            var i = 0
                            while (true) {
                                min += data.minuteScale!!
                                if(min >= 60) {
                                    break
                                }

                                // Entries after "00" are not zero-padded, for example "5". The
                                // later toInt handles both forms.
                                minutes.add(min.toString())
                                if (i == t) {
                                    break
                                }
                                i++
                            }
                        }

                        findViewById<WheelView>(R.id.main_minute).setOffset(1)
                        findViewById<WheelView>(R.id.main_minute).setItems(minutes)
                        findViewById<WheelView>(R.id.main_minute).setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
                            override fun onSelected(selectedIndex: Int, item: String) {
                                minute = item
                                // Validates the lot code shown in the label, not the parkCode
                                // field. A code shorter than 4 or longer than 6 characters only
                                // shows a toast, and no cost is requested.
                                val parkCode = findViewById<TextView>(R.id.tv_lot_code).text.toString().trim()

                                val length = parkCode.length
                                if (4 > length || 6 < length) {
                                    Toast.makeText(this@RenewPaymentActivity, "请输入正确的泊位号", Toast.LENGTH_SHORT).show()
                                    return
                                }

                                // For hour "02" and minute "15", this gives 2 * 60 + 15 = 135
                                // minutes.
                                val totalMinute = hour.toInt() * 60 + minute.toInt()

                                viewModel.calculateCost(parkCode, totalMinute, plate)
                            }
                        })
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Writes only when data is present, with a currency sign before the formatted amount.
     */
    private fun onBalanceChanged(resource: Resource<BigDecimal>?) {
        if (resource != null) {
            resource.data?.let {
                this@RenewPaymentActivity.findViewById<TextView>(R.id.tv_balance).text = "¥ " + it.prettyPriceFormat()
            }
        }
    }

    /**
     * Reloads the balance on every resume, so it is refreshed after returning from either recharge
     * screen.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadBalance()
    }

    /**
     * Only a RESULT_OK for REQUEST_PAY counts as a completed renewal. Other results leave the
     * screen open with the button already re-enabled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this@RenewPaymentActivity, "续费成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun initView() {
        if (parkCode != null) {
            findViewById<TextView>(R.id.tv_lot_code).text = parkCode
            findViewById<TextView>(R.id.tv_plate).text = plate
        }

        // Uses the current hour and minute fields, whatever the wheels last reported.
        val btnCompile = findViewById<Button>(R.id.btn_compile)
        btnCompile.antiQuickClick {
            val totalMinute = hour.toInt() * 60 + minute.toInt()

            viewModel.renewPayment(parkCode, plate, totalMinute)
        }

        // Closing here does not cancel a renewal request that was already sent.
        val imgFinish = findViewById<ImageView>(R.id.img_finish)
        imgFinish.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Same validation and cost request as the minute wheel, but it is set up at once from the
        // fixed hour list.
        findViewById<WheelView>(R.id.main_hour).setOffset(1)
        findViewById<WheelView>(R.id.main_hour).setItems(hourList)
        findViewById<WheelView>(R.id.main_hour).setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String) {
                hour = item

                val parkCode = findViewById<TextView>(R.id.tv_lot_code).text.toString().trim()
                val length = parkCode.length
                if (4 > length || 6 < length) {
                    Toast.makeText(this@RenewPaymentActivity, "请输入正确的泊位号", Toast.LENGTH_SHORT).show()
                    return
                }

                val totalMinute = hour.toInt() * 60 + minute.toInt()
                viewModel.calculateCost(parkCode, totalMinute, plate)
            }
        })

        // Opens recharge without a request code, so its outcome is only seen through the balance
        // reload in onResume.
        val llRecharge = findViewById<LinearLayout>(R.id.ll_recharge)
        llRecharge.antiQuickClick {
            startActivity(Intent(this, RechargeActivity::class.java))
        }
    }
}
