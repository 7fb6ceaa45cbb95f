package com.dralavex.smart.mvvm

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.extension.antiQuickClick
import com.yizisu.basemvvm.mvvm.mvvm_helper.MessageBus
import java.lang.reflect.ParameterizedType

/** The view model of the class the owner's superclass names as its type argument, from provider. */
@Suppress("UNCHECKED_CAST")
internal fun <VM> viewModelOf(owner: Any, provider: ViewModelProvider): VM {
    var c: Class<*>? = owner.javaClass
    while (c != null) {
        val arg = (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
        if (arg is Class<*> && ViewModel::class.java.isAssignableFrom(arg)) return provider.get(arg as Class<ViewModel>) as VM
        c = c.superclass
    }
    throw IllegalStateException("${owner.javaClass.name} names no ViewModel type")
}

/**
 * A screen on a view model of type VM ([mViewModel]). onCreate sets the content from
 * [getLayoutResOrView] (a layout id or a View), then runs [initViewModel], [initUi], [initData],
 * and sends clicks on [getClickView]'s views to [onSingleClick] (too quick repeats ignored).
 * MessageBus messages arrive in [onMessageBus], the view model's error messages in [onErrorByLiveData].
 */
abstract class BaseActivity<VM : ViewModel?> : AppCompatActivity() {
    val mViewModel: VM by lazy { viewModelOf<VM>(this, ViewModelProviders.of(this)) }

    abstract fun getLayoutResOrView(): Any?

    abstract fun initViewModel()

    abstract fun initUi(savedInstanceState: Bundle?)

    abstract fun initData(savedInstanceState: Bundle?)

    open fun getClickView(): List<View>? = null

    open fun onSingleClick(view: View) {}

    open fun onMessageBus(event: Any?, code: Int) {}

    /** Shows the message; errorCode is 0 for messages the view model sends. */
    open fun onErrorByLiveData(errorMsg: String?, errorCode: Int) {
        showMessageToast(errorMsg)
    }

    fun showMessageToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (val content = getLayoutResOrView()) {
            is Int -> setContentView(content)
            is View -> setContentView(content)
        }
        (mViewModel as? BaseViewModel)?.viewModelErrorLiveData?.observe(this, Observer { onErrorByLiveData(it, 0) })
        initViewModel()
        initUi(savedInstanceState)
        initData(savedInstanceState)
        getClickView()?.forEach { view -> view.antiQuickClick { onSingleClick(it) } }
        MessageBus.observe(this) { event, code -> onMessageBus(event, code) }
    }
}
