package com.dralavex.smart.parking.extension

import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.views.Appbar
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** Clicks closer than this to the previous accepted one are ignored. */
private const val QUICK_CLICK_MS = 500L

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Runs onClick for a click, but not for clicks within [QUICK_CLICK_MS] of the last one run. */
fun <T : View> T.antiQuickClick(onClick: (T) -> Unit) {
    var last = -QUICK_CLICK_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= QUICK_CLICK_MS) {
            last = now
            onClick(this)
        }
    }
}

@JvmName("antiQuickClickOf")
fun <T : View> antiQuickClick(view: T, onClick: (T) -> Unit) = view.antiQuickClick(onClick)

/** The view's clicks, the first of each [QUICK_CLICK_MS] window only. */
fun View.antiQuickClick(): Observable<Unit> = clicks().throttleFirst(QUICK_CLICK_MS, TimeUnit.MILLISECONDS)

fun RecyclerView.vertical() {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
}

fun RecyclerView.horiaontal() {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}

/** Shows the text as typed (show) or as password dots, keeping the cursor at the end. */
fun EditText.triggerHide(show: Boolean) {
    transformationMethod = if (show) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
    setSelection(text.length)
}

/** Disabled while the resource is loading, enabled otherwise. */
fun View.setResource(resource: Resource<*>?) {
    isEnabled = resource?.status != Status.LOADING
}

/** The progress shows while the resource is loading. */
fun Appbar.setResource(resource: Resource<*>?) {
    if (resource?.status == Status.LOADING) showProgress() else hideProgress()
}

fun BaseQuickAdapter<*, *>.isEmpty(): Boolean = data.isEmpty()
