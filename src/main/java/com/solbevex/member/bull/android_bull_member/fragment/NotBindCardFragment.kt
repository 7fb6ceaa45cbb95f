/*
 * Shows a page whose btn_bind button opens AddCarActivity, and reports its own height: whenever it
 * becomes visible to the user while resumed, it reads ll_father's layout-params height through
 * ProUtils and posts it on the default EventBus inside an EventMessageBO with code 10001.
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
import com.solbevex.member.bull.android_bull_member.activity.AddCarActivity
import com.solbevex.member.bull.android_bull_member.bean.EventMessageBO
import com.solbevex.member.bull.android_bull_member.utils.ProUtils

import org.greenrobot.eventbus.EventBus

class NotBindCardFragment : Fragment(), View.OnClickListener {


    var ll_father: LinearLayout? = null
    var btn_bind: Button? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            // Any other id, or a null view, is ignored.
            R.id.btn_bind -> startActivity(Intent(activity, AddCarActivity::class.java))

        }
    }

    private var mView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and cached in mView, so later calls return the same instance;
        // initView still reruns and rebinds the fields.
        if (mView == null) {
            mView = inflater.inflate(R.layout.notbind, container, false)
        }
        initView()

        return mView

    }

    private fun initView() {
        ll_father = mView!!.findViewById<LinearLayout>(com.dralavex.smart.parking.R.id.ll_father)
        btn_bind = mView!!.findViewById<Button>(R.id.btn_bind)
        btn_bind?.setOnClickListener(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isResumed check skips hints delivered before onCreateView has filled ll_father.
        if (userVisibleHint && isResumed) {
            val mHeight = ProUtils.getLayoutParamsHeight(ll_father)
            EventBus.getDefault().post(EventMessageBO(10001, mHeight))
        }
    }
}
