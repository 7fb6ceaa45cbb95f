/*
 * Provides subscribe helpers for Single, Completable and Flowable that subscribe on Schedulers.io
 * and observe on the main thread, and addTo for collecting the resulting disposables. Overloads
 * that take no error consumer fall back to printError.
 */
package com.dralavex.smart.parking.extension

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Shared fallback error consumer; giving subscribe any onError keeps RxJava from routing the error
 * to its global handler.
 */
private val printError = Consumer<Throwable> { it.printStackTrace() }

/** Subscribes on Schedulers.io and delivers on the main thread; errors without a consumer are printed. */
fun <T> Single<T>.xsubscribe(onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError)

fun <T> Single<T>.xsubscribe(onSuccess: Consumer<in T>): Disposable = xsubscribe(onSuccess, printError)

/**
 * JvmName gives Java callers a distinct static name; the default onError serves only Kotlin
 * callers, because there is no JvmOverloads here.
 */
@JvmName("xsubscribeSingle")
fun <T> xsubscribe(single: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable> = printError): Disposable =
        single.xsubscribe(onSuccess, onError)

fun Completable.xsubscribe(onComplete: Action, onError: Consumer<in Throwable>): Disposable =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onComplete, onError)

fun <T> Flowable<T>.xsubscribe(onNext: Consumer<in T>): Disposable =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, printError)

/**
 * Returns the same disposable, so the call can end a chain, as in subscribe { ...
 * }.addTo(disposables).
 */
fun Disposable.addTo(disposables: CompositeDisposable): Disposable = apply { disposables.add(this) }
