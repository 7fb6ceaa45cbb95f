/*
 * Bottom bar of the map screen with three image buttons that all send their clicks to this
 * fragment's onClick. onCreateView inflates the layout only once and keeps it in mView, then
 * initView looks the buttons up again and attaches the listener. The list button opens
 * FindParkActivity, and the refresh button runs the ProUtils animation on its own icon.
 */
package com.dralavex.smart.parking.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.FindParkActivity
import com.dralavex.smart.parking.utils.ProUtils

class FragmentMapBottom : Fragment(), View.OnClickListener {
    private var mView: View? = null
    var img_refresh: ImageView? = null
    var img_location: ImageView? = null
    var img_list: ImageView? = null


    /**
     * Later calls reuse the cached mView instead of inflating again, so initView rebinds the
     * fields and listeners to the same views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_map_bottom, container, false)
        }
        initView()
        return mView
    }

    /**
     * Picks the action by view id; a null view matches no branch and does nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.img_refresh -> {
                ProUtils.setAnimotion(img_refresh)
                Handler().postDelayed({
                }, 10000)
                // Throws when the fragment manager is not available
                val fragments = fragmentManager?.fragments as List<Fragment>
            }
            R.id.img_location -> {
            }
            R.id.img_list -> {
                startActivity(Intent(activity, FindParkActivity::class.java))
            }


        }
    }

    private fun initView() {
        img_refresh = mView?.findViewById(R.id.img_refresh)
        img_location = mView?.findViewById(R.id.img_location)
        img_list = mView?.findViewById(R.id.img_list)
        img_refresh?.setOnClickListener(this)
        img_location?.setOnClickListener(this)
        img_list?.setOnClickListener(this)
    }
}
