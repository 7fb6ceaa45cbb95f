/*
 * Card shown when the user is not logged in; its login_now button opens LoginActivity. The layout
 * is inflated only once into mView. initView runs on each onCreateView to refresh ll_father and
 * attach the listener, and when the page is visible and resumed it posts code 10001 with the
 * ll_father height, like the other card fragments.
 */
package com.dralavex.smart.parking.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.account.LoginActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.utils.ProUtils
import org.greenrobot.eventbus.EventBus

class NotLoginCardFragment : Fragment(), View.OnClickListener {

    private var mView: View? = null
    private var ll_father: LinearLayout? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.notloged, container, false)
        }
        initView()
        return mView
    }

    /**
     * Setter values are replaced when initView runs again on the next onCreateView.
     */
    public fun getLl_father(): LinearLayout? {
        return ll_father;
    }

    public fun setLl_father(ll_father: LinearLayout?) {
        this.ll_father = ll_father
    }

    private fun initView() {
        ll_father = mView!!.findViewById(R.id.ll_father)
        (mView!!.findViewById<View>(R.id.login_now) as Button).setOnClickListener(this)

    }

    override fun onClick(p0: View?) {
        // p0!! expects a non-null view; only login_now is registered with this listener, so it is
        // the only id that reaches this branch.
        when (p0!!.id) {
            R.id.login_now -> {
                startActivity(Intent(activity, LoginActivity::class.java))

            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint && isResumed) {
            var height = ProUtils.getLayoutParamsHeight(ll_father)
            EventBus.getDefault().post(EventMessageBO(10001, height))
        }
    }
}
