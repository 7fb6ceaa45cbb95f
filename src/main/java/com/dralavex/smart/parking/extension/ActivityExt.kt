package com.dralavex.smart.parking.extension

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.Toast
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.views.Appbar
import com.dralavex.smart.parking.views.EmptyView

/** The fragment's own view model of that class (kept across configuration changes). */
fun <T : ViewModel> Fragment.initViewModel(cls: Class<T>): T = ViewModelProviders.of(this).get(cls)

@JvmName("initViewModelOf")
fun <T : ViewModel> initViewModel(fragment: Fragment, cls: Class<T>): T = fragment.initViewModel(cls)

/** Dark status bar icons on a light background (Android 6 and later) or back to light icons. */
fun Activity.lightStatusBar(light: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    val decor = window.decorView
    decor.systemUiVisibility = if (light) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

/** Shows fragment in the container, hiding the others there; it is added under tag the first time. */
private fun FragmentManager.switchTo(containerId: Int, fragment: Fragment, tag: String) {
    val transaction = beginTransaction()
    fragments.filter { it !== fragment && it.id == containerId && !it.isHidden }.forEach { transaction.hide(it) }
    if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment, tag)
    transaction.commitAllowingStateLoss()
}

fun FragmentActivity.switchFragment(containerId: Int, fragment: Fragment, tag: String) =
        supportFragmentManager.switchTo(containerId, fragment, tag)

/** For a container inside this fragment's own view. */
fun Fragment.switchFragment(containerId: Int, fragment: Fragment, tag: String) =
        childFragmentManager.switchTo(containerId, fragment, tag)

@JvmName("switchFragmentOf")
fun switchFragment(host: FragmentActivity, containerId: Int, fragment: Fragment, tag: String) =
        host.switchFragment(containerId, fragment, tag)

@JvmName("switchFragmentOf")
fun switchFragment(host: Fragment, containerId: Int, fragment: Fragment, tag: String) =
        host.switchFragment(containerId, fragment, tag)

private fun Context.toast(message: CharSequence?) {
    if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** The message of a server or app error; a network or other failure gets a general notice. */
fun Context.toastError(resource: Resource<*>) = toast(
        if (resource.exception == null || resource.isApiException) resource.message ?: "操作失败" else "网络异常，请稍后重试")

fun Fragment.toastError(resource: Resource<*>) {
    context?.toastError(resource)
}

/** The resource's message, if it has one. */
fun Context.toastResource(resource: Resource<*>) = toast(resource.message)

@JvmName("toastResourceOf")
fun toastResource(context: Context, resource: Resource<*>) = context.toastResource(resource)

fun Fragment.toastResource(message: String?) {
    context?.toast(message)
}

/**
 * The usual handling of a request's state: the app bar's progress shows while loading; on success
 * the content shows, the empty view hides and onSuccess gets the data; an error is toasted.
 */
fun <T> Context.handleResource(resource: Resource<T>?, appbar: Appbar? = null, content: View? = null,
                               emptyView: EmptyView? = null, onSuccess: ((T?) -> Unit)? = null) {
    when (resource?.status ?: return) {
        Status.LOADING -> appbar?.showProgress()
        Status.SUCCESS -> {
            appbar?.hideProgress()
            content?.visible()
            emptyView?.hide()
            onSuccess?.invoke(resource.data)
        }
        Status.ERROR -> {
            appbar?.hideProgress()
            toastError(resource)
        }
    }
}
