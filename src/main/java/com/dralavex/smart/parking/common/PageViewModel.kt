/*
 * Loads a list one page at a time: subclasses implement load, refresh calls it with no time and
 * isFirst true, loadMore with a time and isFirst false. Each request posts loading, then success
 * or error, as a PageResource tagged with isFirst, which PageKnife reads to replace or append the
 * adapter's data.
 */
package com.dralavex.smart.parking.common

import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.extension.addTo
import com.dralavex.smart.parking.extension.xsubscribe
import io.reactivex.Single
import io.reactivex.functions.Consumer

/** A list loaded page by page: refresh loads the first page, loadMore the page before ltTime. */
abstract class PageViewModel : BaseViewModel() {

    abstract fun load(ltTime: Long?, isFirst: Boolean)

    fun refresh() = load(null, true)

    fun loadMore(ltTime: Long) = load(ltTime, false)

    /**
     * Subscriptions join disposables, so onCleared ends them; a failure keeps both its message and
     * its Throwable.
     */
    fun <T> invoke(single: Single<out List<T>>, liveData: MutableLiveData<PageResource<List<T>>>, isFirst: Boolean) {
        liveData.value = PageResource.loading(isFirst)
        single.xsubscribe(Consumer { liveData.value = PageResource.success(it, isFirst) },
                Consumer { liveData.value = PageResource.error(it.message, isFirst, it) }).addTo(disposables)
    }

    @JvmName("invokePage")
    fun <T> Single<out List<T>>.invoke(liveData: MutableLiveData<PageResource<List<T>>>, isFirst: Boolean) =
            invoke(this, liveData, isFirst)
}
