package com.dralavex.smart.parking.fragment

import android.Manifest
import android.content.Intent
import com.dralavex.smart.parking.activity.QrScanActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

private class SmHomeCameraPermissionAction(val fragment: SmHomeFragment)
    : () -> Unit {
    /**
     * Asks for camera and storage access in one request; the result arrives as a single Boolean.
     */
    override fun invoke() {
        RxPermissions(fragment)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    // Opens the QR scanner from the fragment's context.
                    fragment.startActivity(Intent(fragment.context, QrScanActivity::class.java))
                }
            })
    }
}
