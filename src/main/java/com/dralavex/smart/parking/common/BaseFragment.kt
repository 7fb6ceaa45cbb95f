package com.dralavex.smart.parking.common

import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/** Base of the app's fragments: subscriptions added to [disposables] end with the fragment's view. */
open class BaseFragment : Fragment() {
    @JvmField
    protected val disposables = CompositeDisposable()

    /** Registers the fragment's @Subscribe methods with EventBus until the fragment is destroyed. */
    fun enableEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /** The fragment's view, between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
