/*
 * Lets a logged-in user scan a parking QR code, then pick or type a plate and go on to payment.
 * onCreate opens the scanner at once, and onActivityResult reads the scanned text: a code with
 * numberPlate and outTradeNo goes straight to PayOrderActivity and closes this screen, while a
 * code with only parkingCode saves it in a field for the pay button to use. Meanwhile the view
 * model's car list loads and reaches onRefreshUI, which fills the adapter and puts the first plate
 * into the input. A TextWatcher keeps the highlighted row in step with the typed plate.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.adapter.QrScanCarListAdapter
import com.dralavex.smart.parking.bean.ApiCarBO
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.viewmodel.CarManageViewModel
import com.yzq.zxinglibrary.android.CaptureActivity
import kotlinx.android.synthetic.main.activity_qr_scan.*

class QrScanActivity : RefreshActivity() {
    companion object {
        /**
         * onActivityResult matches this code to tell the scanner's result apart from any other.
         */
        const val REQUEST_CODE_SCAN = 100
    }

    private lateinit var viewModel: CarManageViewModel
    private val qrScanCarListAdapter = QrScanCarListAdapter()
    // Stays null until a scan yields a parkingCode; while it is null the pay button does nothing,
    // because startToPay returns early, and the default-car view also does nothing.
    private var parkingCode: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips setContentView and the rest of setup, so no views or view model
        // exist for that run.
        if (!assertLogin(this)) {
            return
        }

        setContentView(R.layout.activity_qr_scan)

        viewModel = initViewModel(CarManageViewModel::class.java)

        // The scanner opens before the views are wired; its result comes back later through
        // onActivityResult.
        startScanCode()
        initView()
        initLiveData()
    }

    private fun startScanCode() {
        startActivityForResult(Intent(this, CaptureActivity::class.java), REQUEST_CODE_SCAN)
    }

    private fun initLiveData() {
        viewModel.loadCarListScan()
    }


    private fun initView() {
        findViewById<Button>(R.id.btn_compile).setOnClickListener {
            val carNum = inputCarNumEt.text.toString().trim()
            if (carNum.isNullOrBlank()) {
                Toast.makeText(this@QrScanActivity, "请选择或者输入车牌号", Toast.LENGTH_SHORT).show()
            } else {
                startToPay(carNum, parkingCode, null)
            }
        }

        findViewById<ImageView>(R.id.clearInputTextIv).setOnClickListener {
            inputCarNumEt.setText(null)
            inputCarNumEt.setSelection(inputCarNumEt.text.toString().length)
        }
        bindRefreshData(viewModel.carListScan, ::onRefreshUI)


        myCarRcv.adapter = qrScanCarListAdapter
        // Row 0 is highlighted before any data arrives, matching onRefreshUI, which fills the
        // input with the first car.
        qrScanCarListAdapter.setCurrentSelect(0)

        qrScanCarListAdapter.setOnItemClickListener { adapter, view, position ->
            inputCarNumEt.setText(qrScanCarListAdapter.getItem(position)?.numberPlate)
            // Moves the cursor to the end of the text just inserted.
            inputCarNumEt.setSelection(inputCarNumEt.text.toString().length)

            qrScanCarListAdapter.setCurrentSelect(position)
        }

        defaultCarView.setOnClickListener {
            // An empty default-car label means there is no plate to copy, so the tap is ignored.
            if (defaultCarNumTv.text.toString().isNullOrBlank()) {
                return@setOnClickListener
            }
            if (parkingCode != null) {
                inputCarNumEt.setText(defaultCarNumTv.text)
                inputCarNumEt.setSelection(inputCarNumEt.text.toString().length)
            }
        }

        inputCarNumEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val edtStr = s.toString().trim()
                viewModel.carListScan.value?.data?.let {
                    // The highlight is cleared first so that no row stays marked when the text
                    // matches no plate; if several match, the last index wins. For example, plates
                    // [A1, B2] and text "B2" select row 1.
                    qrScanCarListAdapter.setCurrentSelect(null)
                    it.forEachIndexed { index, car ->
                        if (car.numberPlate == edtStr) {
                            qrScanCarListAdapter.setCurrentSelect(index)
                        }
                    }
                    qrScanCarListAdapter.notifyDataSetChanged()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun startToPay(carNum: String?, parkingCode: String?, outTradeNo: String?) {
        // A missing plate or parking code returns silently, with no message.
        if (carNum == null || parkingCode == null) return
        PayOrderActivity.start(this, carNum, parkingCode, outTradeNo)
    }

    private fun onRefreshUI(cars: List<ApiCarBO>?) {
        cars?.let {
            if (it.isNotEmpty()) {
                inputCarNumEt.setText(cars[0].numberPlate)
            }
        }
        qrScanCarListAdapter.setNewData(cars)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            data?.let {
                val content = it.getStringExtra("codedContent")
                when {
                    // The numberPlate check comes first, so a code that holds both keys takes this
                    // branch. For example, "x?numberPlate=A1&outTradeNo=9&parkingCode=P" yields
                    // A1, 9 and P. These locals shadow the field, which this branch leaves
                    // unchanged.
                    content.contains("numberPlate") -> {
                        var numberPlate: String? = null
                        var outTradeNo: String? = null
                        var parkingCode: String? = null
                        val params = content.split("?")
                        // Keys are matched by prefix and the value is the text after the first
                        // "="; a pair with no "=" gives null.
                        params.getOrNull(1)?.split("&")?.forEach { str ->
                            if (str.startsWith("numberPlate")) {
                                numberPlate = str.split("=").getOrNull(1)
                            }
                            if (str.startsWith("outTradeNo")) {
                                outTradeNo = str.split("=").getOrNull(1)
                            }
                            if (str.startsWith("parkingCode")) {
                                parkingCode = str.split("=").getOrNull(1)
                            }
                        }

                        // Without an order number the screen stays open and nothing more happens.
                        if (outTradeNo == null) {
                            // 没有订单信息
                            return
                        }

                        if (numberPlate != null) {
                            startToPay(numberPlate, parkingCode, outTradeNo)
                            // The screen closes only when a plate was found and payment was
                            // started.
                            finish()
                        }
                    }
                    content.contains("parkingCode") -> {
                        // Stores everything after "parkingCode=" in the field, which the pay
                        // button and the default-car shortcut both need; a missing or empty code
                        // leaves it null.
                        parkingCode = content.split("parkingCode=").getOrNull(1)?.ifEmpty { null }
                        if (parkingCode == null) {
                            Toast.makeText(this, "缺少parkingCode", Toast.LENGTH_SHORT).show()
                            // Without a parking code the screen cannot pay, so it backs out.
                            onBackPressed()
                        }
                    }
                }

            } ?: onBackPressed()
        } else {
            // A cancelled scan or any other request code leaves the screen.
            onBackPressed()
        }
    }

    override fun onRefreshStart() {
        super.onRefreshStart()
        // Pulling to refresh reloads the car list, which reaches onRefreshUI again.
        viewModel.loadCarListScan()
    }
}
