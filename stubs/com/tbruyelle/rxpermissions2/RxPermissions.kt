// Stand-in for RxPermissions: request() emits true when every permission is granted, else asks through a headless fragment and emits the answer.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions private constructor(
    private val fragmentManager: () -> FragmentManager,
    private val context: () -> Context?
) {
    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager }, { activity })
    constructor(fragment: Fragment) : this({ fragment.childFragmentManager }, { fragment.context })

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val manager = fragmentManager()
        val host = manager.findFragmentByTag(TAG) as RxPermissionsFragment?
        val context = context()
        val missing = permissions.filter { context == null || !isGranted(context, it) }
        when {
            missing.isEmpty() -> Observable.just(true)
            // Below Android M, this stub emits false for any permission that ContextCompat reports
            // as denied, such as one not declared in the manifest. RxPermissions instead treats
            // every permission as granted there and emits true.
            context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || manager.isStateSaved -> Observable.just(false)
            else -> {
                val fragment = host ?: RxPermissionsFragment().also {
                    manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
                }
                fragment.ask(missing.toTypedArray())
            }
        }
    }

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/** Headless fragment that asks for permissions and hands the answer to the waiting request. */
class RxPermissionsFragment : Fragment() {
    private val answers = mutableMapOf<Int, PublishSubject<Boolean>>()
    private var nextCode = 42

    internal fun ask(permissions: Array<String>): Observable<Boolean> {
        val subject = PublishSubject.create<Boolean>()
        val code = nextCode++
        answers[code] = subject
        requestPermissions(permissions, code)
        return subject
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val subject = answers.remove(requestCode) ?: return
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onComplete()
    }
}
