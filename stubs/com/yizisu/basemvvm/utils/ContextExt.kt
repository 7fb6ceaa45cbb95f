// Stand-in for basemvvm's Context helpers: resources, toast, starting a screen and a device id.
package com.yizisu.basemvvm.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.widget.Toast

fun Context.getResColor(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getResDrawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun Context.toast(message: CharSequence?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.navigateTo(target: Class<out Activity>) {
    val intent = Intent(this, target)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** The phone's IMEI where the platform gives it, else the ANDROID_ID, else "". */
@SuppressLint("MissingPermission", "HardwareIds")
fun Context.getIMEI(): String {
    val imei = try {
        (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
    } catch (e: Exception) {
        null
    }
    return imei ?: Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
