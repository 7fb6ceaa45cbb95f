/*
 * Shows one guide image per page and, on the page marked last, a go button that leaves the guide.
 * newInstance puts the image and the last-page flag into the arguments bundle, onCreate reads them
 * and onViewCreated applies them to the views. Tapping go opens MainActivity, stores false under
 * KEY_IS_FIRST_LAUNCH through SPUtils and finishes the hosting activity.
 */
package com.dralavex.smart.parking.fragment

import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.jakewharton.rxbinding3.view.clicks
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.extension.visible

private const val ARG_GUIDE_IMAGE_RES = "ARG_GUIDE_IMAGE_RES"
private const val ARG_IS_LAST = "ARG_IS_LAST"

class SplashFragment : BaseFragment() {
    /**
     * Stays 0 if the bundle has no image entry, because getInt defaults to 0.
     */
    private var guideImageRes: Int = 0
    /**
     * Stays false without arguments, so such a page never reveals the go button.
     */
    private var isLast: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            guideImageRes = it.getInt(ARG_GUIDE_IMAGE_RES)
            isLast = it.getBoolean(ARG_IS_LAST)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the last page makes tv_go visible. Other pages keep the visibility the layout gives
        // it.
        if (isLast) {
            this.view!!.findViewById<TextView>(R.id.tv_go).visible()
        }

        this.view!!.findViewById<ImageView>(R.id.iv_guide).setImageResource(guideImageRes)

        // The click handler is attached on every page, whatever isLast is.
        this.view!!.findViewById<TextView>(R.id.tv_go)
            .clicks()
            .subscribe {
                // MainActivity is started before the host activity finishes. finish uses a safe
                // call, so it does nothing when activity is null.
                startActivity(Intent(activity, MainActivity::class.java))

                SPUtils.getInstance().put("KEY_IS_FIRST_LAUNCH", false)

                activity?.finish()
            }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @param imageRes 引导图资源 ID
         * @param isLast whether this is the last guide page
         * @return A new instance of fragment SplashFragment.
         */
        @JvmStatic
        fun newInstance(@DrawableRes imageRes: Int, isLast: Boolean) =
            SplashFragment().apply {
                // Both values go into the arguments so that onCreate can read them back.
                arguments = Bundle().apply {
                    putInt(ARG_GUIDE_IMAGE_RES, imageRes)
                    putBoolean(ARG_IS_LAST, isLast)
                }
            }
    }
}
