/*
 * Collects the two driving-licence images for one car and submits them with the plate. Each image
 * view opens a single-photo picker under its own request code, and onActivityResult stores the
 * chosen path and shows it. commit requires both paths before calling authCar. The plate starts
 * from the launch extra and is replaced by the loaded car's plate; the displayed text is what gets
 * submitted. On success it opens the result screen, sets RESULT_OK and finishes.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.toastError
import com.dralavex.smart.parking.utils.PhotoUtils
import com.dralavex.smart.parking.viewmodel.CarAuthViewModel
import com.yizisu.basemvvm.utils.setImageFromNet
import kotlinx.android.synthetic.main.activity_car_auth.*

/** 车辆认证: uploads the driving licence's two pages for a car; RESULT_OK once the server took them. */
class CarAuthActivity : BaseActivity() {

    private lateinit var viewModel: CarAuthViewModel
    // Local path of the front page, null until picked; commit refuses to submit while it is null.
    private var fontImage: String? = null
    private var backImage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_auth)
        viewModel = initViewModel(CarAuthViewModel::class.java)
        tv_plate.text = intent.getStringExtra(EXTRA_PLATE)
        viewModel.carDetail.observe(this, Observer {
            invokeAppbar(it)
            it?.data?.let { car -> tv_plate.text = car.numberPlate }
        })
        viewModel.envAuthCar.observe(this, Observer {
            invokeAppbar(it)
            // Disabled while a submission is loading, so repeated taps cannot start another one.
            btn_commit.isEnabled = it?.status != Status.LOADING
            when (it?.status) {
                Status.SUCCESS -> {
                    startActivity(Intent(this, CarUpdataResultActivity::class.java))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> toastError(it)
                else -> {
                }
            }
        })
        iv_font.antiQuickClick { PhotoUtils.chooseSingle(this, REQUEST_FONT) }
        iv_back.antiQuickClick { PhotoUtils.chooseSingle(this, REQUEST_BACK) }
        btn_commit.antiQuickClick { commit() }
        // Uses car id 0 when the extra is missing.
        viewModel.loadCarDetail(intent.getLongExtra(EXTRA_CAR_ID, 0L))
    }

    private fun commit() {
        val font = fontImage
        val back = backImage
        if (font == null || back == null) {
            Toast.makeText(this, "请上传行驶证正页和副页", Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.authCar(font, back, tv_plate.text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves both images unchanged.
        if (resultCode != Activity.RESULT_OK) return
        // Only the first selected item counts; an empty selection does nothing.
        val media = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        // A cropped image uses the crop's path rather than the original.
        val path = if (media.isCut) media.cutPath else media.path
        // Request codes other than the two picker codes are ignored.
        when (requestCode) {
            REQUEST_FONT -> {
                fontImage = path
                iv_font.setImageFromNet(path)
            }
            REQUEST_BACK -> {
                backImage = path
                iv_back.setImageFromNet(path)
            }
        }
    }

    companion object {
        private const val EXTRA_CAR_ID = "EXTRA_CAR_ID"
        private const val EXTRA_PLATE = "EXTRA_PLATE"
        private const val REQUEST_FONT = 1
        private const val REQUEST_BACK = 2
        /**
         * The request code launch uses, so the caller can recognise this screen's result.
         */
        const val REQUEST_AUTH = 1003

        fun launch(activity: Activity, carId: Long, plate: String) {
            val intent = Intent(activity, CarAuthActivity::class.java)
            intent.putExtra(EXTRA_CAR_ID, carId)
            intent.putExtra(EXTRA_PLATE, plate)
            activity.startActivityForResult(intent, REQUEST_AUTH)
        }
    }
}
