/*
 * Keeps the application as global statics set in onCreate, initialises the utilcode library, and
 * holds the last known map location.
 */
package com.dralavex.smart.parking.app

import android.app.Application
import android.content.Context
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.Utils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Both lateinit fields throw if read before onCreate has run.
        mContext = this
        instance = this
        Utils.init(this)
    }

    companion object {
        lateinit var mContext: Context

        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        /** The user's last known location, as the map reports it. */
        var currentLatLng: LatLng? = null
    }
}
