/*
 * Card fragment that inflates fragment_park only once, caches it in mView and keeps its ll_father
 * container. When it is the visible, resumed page, it posts code 10001 with the ll_father height,
 * the same event the other card fragments post.
 */
package com.dralavex.smart.parking.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.utils.ProUtils
import org.greenrobot.eventbus.EventBus

class FragmentParkPay : Fragment() {
    private var mView: View? = null
    private var ll_father: LinearLayout?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_park, container, false)
        }
        initView()
        return mView
    }

    /**
     * A value given to setLl_father lasts only until the next onCreateView, where initView looks
     * ll_father up again.
     */
    public fun getLl_father(): LinearLayout? {
        return ll_father;
    }
    public fun setLl_father(ll_father:LinearLayout?) {
        this.ll_father = ll_father
    }

    private fun initView() {
        ll_father = mView!!.findViewById(R.id.ll_father)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints that arrive before the fragment is resumed post nothing, so the height is read
        // only once the view and ll_father are set up.
        if (userVisibleHint && isResumed) {
           var  height =  ProUtils.getLayoutParamsHeight(ll_father)
            EventBus.getDefault().post(EventMessageBO(10001,height))
        }
    }
}
