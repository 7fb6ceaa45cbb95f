package com.dralavex.smart.parking.common

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.xsubscribe
import com.yizisu.basemvvm.mvvm.MvvmModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Runs requests for the screens: work on Schedulers.io, results set on the LiveData on the main
 * thread; every subscription is disposed in onCleared.
 */
open class BaseViewModel : ViewModel() {
    protected val disposables = CompositeDisposable()

    /** Repositories shared by this view model's calls; their errors go to viewModelErrorLiveData. */
    val modelList: MutableList<MvvmModel> = mutableListOf()
    val viewModelErrorLiveData = MutableLiveData<String>()

    fun sendError(message: String) {
        viewModelErrorLiveData.value = message
    }

    /** The branch chosen last (SPUtils KEY_HISTORY_BRANCH_ID; -1 when none). */
    fun getBranchId(): Long = SPUtils.getInstance().getLong("KEY_HISTORY_BRANCH_ID", -1L)

    fun getLatitude(): Double? = lastLatitude

    fun getLongitude(): Double? = lastLongitude

    fun <T> loading(liveData: MutableLiveData<Resource<T>>) {
        liveData.value = Resource.loading()
    }

    fun <T> success(liveData: MutableLiveData<Resource<T>>, data: T? = null) {
        liveData.value = Resource.success(data)
    }

    fun <T> error(liveData: MutableLiveData<Resource<T>>, throwable: Throwable) {
        liveData.value = Resource.error(throwable.message, throwable)
    }

    /** Posts loading, then success with the value or error. */
    fun <T> invoke(single: Single<out T>, liveData: MutableLiveData<Resource<T>>) {
        loading(liveData)
        single.xsubscribe(Consumer { success(liveData, it) }, Consumer { error(liveData, it) }).addTo(disposables)
    }

    /** Posts loading, then success without data or error. */
    fun <T> invoke(completable: Completable, liveData: MutableLiveData<Resource<T>>) {
        loading(liveData)
        completable.xsubscribe({ success(liveData) }, { error(liveData, it) }).addTo(disposables)
    }

    @JvmName("invokeSingle")
    operator fun <T> Single<out T>.invoke(liveData: MutableLiveData<Resource<T>>) = invoke(this, liveData)

    @JvmName("invokeCompletable")
    operator fun <T> Completable.invoke(liveData: MutableLiveData<Resource<T>>) = invoke(this, liveData)

    fun <T> xsubscribe(single: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable> = Consumer { it.printStackTrace() }) {
        single.xsubscribe(onSuccess, onError).addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    companion object {
        /** The last known position of the device, for the park lists; null until one is known. */
        @JvmStatic
        var lastLatitude: Double? = null

        @JvmStatic
        var lastLongitude: Double? = null
    }
}
