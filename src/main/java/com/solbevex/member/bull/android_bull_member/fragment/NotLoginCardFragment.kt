/*
 * Shows a page whose login_now button opens LoginActivity, and, like the unbound-card page, posts
 * its ll_father layout-params height on the default EventBus as EventMessageBO code 10001 each
 * time it turns visible to the user while resumed.
 */
package com.solbevex.member.bull.android_bull_member.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.account.LoginActivity
import com.solbevex.member.bull.android_bull_member.bean.EventMessageBO
import com.solbevex.member.bull.android_bull_member.utils.ProUtils

import org.greenrobot.eventbus.EventBus

class NotLoginCardFragment : Fragment(), View.OnClickListener {

    var ll_father: LinearLayout? = null

    private var mView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mView is inflated only on the first call and reused afterwards; initView runs on every
        // call so ll_father and the click listener track the cached view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.notloged, container, false)
        }
        initView()

        return mView
    }

    private fun initView() {
        ll_father = mView!!.findViewById<LinearLayout>(com.dralavex.smart.parking.R.id.ll_father)
        (mView!!.findViewById<View>(R.id.login_now) as Button).setOnClickListener(this)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both conditions must hold, because before resume the view and ll_father may not exist
        // yet.
        if (userVisibleHint && isResumed) {
            val mHeight = ProUtils.getLayoutParamsHeight(ll_father)
            EventBus.getDefault().post(EventMessageBO(10001, mHeight))
        }
    }

    override fun onClick(v: View?) {

        if (v!!.id == R.id.login_now) {
            startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
