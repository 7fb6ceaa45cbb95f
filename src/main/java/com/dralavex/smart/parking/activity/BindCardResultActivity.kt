/*
 * Shows the result screen after a bank card is bound. The companion's start opens it with a
 * success flag carried as an intent extra. The base title activity drives setup through the
 * overridden hooks: the layout comes from getLayoutRes, btn_commit is the only registered click
 * view, and a click on it simply goes back.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import android.widget.TextView
import com.dralavex.smart.mvvm.BaseTitleActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.viewmodel.MyBankCardViewModel
import kotlinx.android.synthetic.main.activity_bind_card_result.*

class BindCardResultActivity : BaseTitleActivity<MyBankCardViewModel>() {
    companion object {
        private const val KEY_IS_SUCCESS = "KEY_IS_SUCCESS"
        /**
         * Does nothing when activity is null. Otherwise it starts this screen with enter and exit
         * animation ids of 0, so no transition animation plays.
         */
        fun start(activity: Activity?, isSuccess: Boolean) {
            activity?.let {
                val intent = Intent(activity, BindCardResultActivity::class.java)
                intent.putExtra(KEY_IS_SUCCESS, isSuccess)
                ActivityCompat.startActivity(
                    activity,
                    intent,
                    ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle()
                )
            }
        }
    }

    // Read once, on first access; a missing extra counts as false.
    private val isSuccessValue by lazy {
        intent.getBooleanExtra(KEY_IS_SUCCESS, false)
    }

    private fun isSuccess() = isSuccessValue

    override fun getLayoutRes(titleTextView: TextView): Int {
        return R.layout.activity_bind_card_result
    }

    override fun initViewModel() {
    }

    override fun getClickView(): List<View>? {
        return listOf(btn_commit)
    }

    override fun initUi(savedInstanceState: Bundle?) {
    }

    override fun onSingleClick(view: View) {
        super.onSingleClick(view)
        onBackPressed()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSuccess()
        stopRefresh()
    }

    override fun onRefresh() {
    }
}
