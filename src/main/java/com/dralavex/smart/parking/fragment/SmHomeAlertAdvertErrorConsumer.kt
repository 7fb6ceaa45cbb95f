package com.dralavex.smart.parking.fragment

import io.reactivex.functions.Consumer

/**
 * Giving subscribe an error consumer keeps RxJava from treating a failed advert load as an
 * unhandled error; the failure is only logged.
 */
private object SmHomeAlertAdvertErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
