package com.dralavex.smart.parking.common

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.app.AppCompatActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.setResource
import com.dralavex.smart.parking.views.Appbar
import io.reactivex.disposables.CompositeDisposable

/** Base of the app's screens: subscriptions added to [disposables] end with the screen. */
open class BaseActivity : AppCompatActivity() {
    @JvmField
    protected val disposables = CompositeDisposable()

    fun getDisposables(): CompositeDisposable = disposables

    /** The screen's view model of that class (kept across configuration changes). */
    fun <T : ViewModel> initViewModel(cls: Class<T>): T = ViewModelProviders.of(this).get(cls)

    /** The app bar (id appbar) shows its progress while the resource is loading. */
    fun invokeAppbar(resource: Resource<*>?) {
        findViewById<Appbar>(R.id.appbar)?.setResource(resource)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
