/*
 * Fragment base that builds its view in onCreateView, either by inflating a layout id or by
 * returning a given View. onViewCreated then runs the view-model, UI and data hooks in that order
 * and binds the click views. The view model is resolved lazily through viewModelOf on first
 * access.
 */
package com.dralavex.smart.mvvm

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralavex.smart.parking.extension.antiQuickClick

/**
 * A fragment on a view model of type VM ([getMViewModel]), its view from [getLayoutResOrView];
 * once the view exists it runs [initViewModel], [initUi], [initData] and binds [getClickView].
 */
abstract class BaseFragment<VM : ViewModel?> : Fragment() {
    /**
     * Scoped to this fragment, so each fragment instance has its own view model. The type is the
     * first ViewModel type argument found walking up the superclasses.
     */
    private val viewModel: VM by lazy { viewModelOf<VM>(this, ViewModelProviders.of(this)) }

    fun getMViewModel(): VM = viewModel

    abstract fun getLayoutResOrView(): Any?

    abstract fun initViewModel()

    abstract fun initUi(savedInstanceState: Bundle?)

    abstract fun initData(savedInstanceState: Bundle?)

    open fun getClickView(): List<View>? = null

    open fun onSingleClick(view: View) {}

    /**
     * Inflates with attachToRoot false, because the framework adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            when (val content = getLayoutResOrView()) {
                is Int -> inflater.inflate(content, container, false)
                is View -> content
                else -> null
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initUi(savedInstanceState)
        initData(savedInstanceState)
        getClickView()?.forEach { v -> v.antiQuickClick { onSingleClick(it) } }
    }
}
