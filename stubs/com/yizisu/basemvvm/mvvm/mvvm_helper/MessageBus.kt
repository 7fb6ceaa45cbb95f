// Stand-in for basemvvm's MessageBus: an app-wide (code, event) bus on LiveData; postLastValue keeps the last message so a screen observing later still gets it.
package com.yizisu.basemvvm.mvvm.mvvm_helper

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Looper

object MessageBus {
    class Message(val code: Int, val event: Any?)

    private val lastValue = MutableLiveData<Message>()

    fun postLastValue(code: Int, event: Any?) {
        val message = Message(code, event)
        if (Looper.myLooper() == Looper.getMainLooper()) lastValue.value = message else lastValue.postValue(message)
    }

    /** Delivers the last posted message, then each new one, while owner is at least started. */
    fun observe(owner: LifecycleOwner, onMessage: (event: Any?, code: Int) -> Unit) {
        lastValue.observe(owner, Observer { it?.let { m -> onMessage(m.event, m.code) } })
    }
}
