/*
 * Builds RxJava transformers for compose that subscribe upstream work on the io scheduler and
 * deliver results on the Android main thread, one for Single chains and one for Completable
 * chains.
 */
package com.dralavex.smart.parking.common

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Work on Schedulers.io, results on the main thread. */
object ThreadTransfer {
    @JvmStatic
    fun <T> applySingle(): SingleTransformer<T, T> = SingleTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun applyCompletable(): CompletableTransformer = CompletableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
