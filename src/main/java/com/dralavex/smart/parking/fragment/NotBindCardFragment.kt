/*
 * Card shown when the user has no car bound; its btn_bind button opens AddCarActivity. The layout
 * is inflated only once into mView, and each onCreateView reruns initView, which looks up
 * ll_father and btn_bind and makes this fragment the click listener. When it is the visible,
 * resumed page, it posts code 10001 with the ll_father height, as the other card fragments do.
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
import com.dralavex.smart.parking.activity.AddCarActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.utils.ProUtils
import org.greenrobot.eventbus.EventBus

class NotBindCardFragment : Fragment(), View.OnClickListener {
    private var mView: View? = null
    private var ll_father: LinearLayout? = null
    private var btn_bind: Button? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_bind -> {
                startActivity(Intent(activity, AddCarActivity::class.java))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.notbind, container, false)
        }
        initView()
        return mView
    }

    /**
     * Values given to these setters last only until the next onCreateView, and a button set
     * through setBtn_bind gets no click listener.
     */
    public fun getLl_father(): LinearLayout? {
        return ll_father;
    }

    public fun setLl_father(ll_father: LinearLayout?) {
        this.ll_father = ll_father
    }

    public fun getBtn_bind() : Button?{
        return btn_bind
    }
    public fun setBtn_bind(btn_bind: Button?){
        this.btn_bind = btn_bind;
    }

    private fun initView() {
        ll_father = mView!!.findViewById(R.id.ll_father)
        btn_bind = mView!!.findViewById(R.id.btn_bind)
        btn_bind?.setOnClickListener(this)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isResumed check keeps hints that arrive before the fragment is resumed from reading
        // the height.
        if (userVisibleHint && isResumed) {
            var height = ProUtils.getLayoutParamsHeight(ll_father)
            EventBus.getDefault().post(EventMessageBO(10001, height))
        }
    }
}
