/*
 * Shows parking coupons in three tabs. Each tab is backed by its own CouponListFragment, created
 * once and swapped into R.id.container on a tab click. onCreate stops early if assertLogin fails.
 * Otherwise it builds the fragments, wires the tab listeners and simulates a click on the
 * available tab, so onClick both sets the first selection and shows the first list.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.CouponListFragment

/**
 *停车劵
 */
class CouponActivity : BaseActivity(), View.OnClickListener {

	/**
	 * Created once in initFragment and reused on every tab switch; onClick reads them, so it must
	 * never run before initFragment.
	 */
	private lateinit var unusedFrag: Fragment
	private lateinit var usedFrag: Fragment
	private lateinit var expiredFrag: Fragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Returns before any layout or fragment exists, so nothing below runs for a user who fails
		// the login check.
		if (!assertLogin()) return
		setContentView(R.layout.activity_park_coupon)
		initFragment()
		initView()
		// Must follow initFragment and initView: the click reaches onClick only once the listener
		// is set, and onClick then reads the lateinit fragments.
		findViewById<TextView>(R.id.tv_tab_available).performClick()
	}

	private fun initFragment() {
		usedFrag = CouponListFragment.newInstance(2)
		unusedFrag = CouponListFragment.newInstance(1)
		expiredFrag = CouponListFragment.newInstance(3)
	}

	private fun switchFragment(fragment: Fragment, tag: String) {
		switchFragment(R.id.container, fragment, tag)
	}

	private fun initView() {
		findViewById<TextView>(R.id.tv_tab_available).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_tab_expired).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_tab_used).setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		// Each branch selects exactly one tab and clears the other two; a null view matches no
		// branch and changes nothing.
		when (v?.id) {
			R.id.tv_tab_available -> {
				findViewById<TextView>(R.id.tv_tab_available).isSelected = true
				findViewById<TextView>(R.id.tv_tab_used).isSelected = false
				findViewById<TextView>(R.id.tv_tab_expired).isSelected = false
				switchFragment(unusedFrag, "UNUSED")
			}
			R.id.tv_tab_used -> {
				findViewById<TextView>(R.id.tv_tab_available).isSelected = false
				findViewById<TextView>(R.id.tv_tab_used).isSelected = true
				findViewById<TextView>(R.id.tv_tab_expired).isSelected = false
				switchFragment(usedFrag, "USED")
			}
			R.id.tv_tab_expired -> {
				findViewById<TextView>(R.id.tv_tab_available).isSelected = false
				findViewById<TextView>(R.id.tv_tab_used).isSelected = false
				findViewById<TextView>(R.id.tv_tab_expired).isSelected = true
				switchFragment(expiredFrag, "EXPIRED")
			}
		}
	}

	companion object {

		const val EXTRA_NEED_RESULT = "EXTRA_NEED_RESULT"
		const val EXTRA_ORDER_CODE = "EXTRA_ORDER_CODE"

		fun start(context: Context) {
			context.startActivity(Intent(context, CouponActivity::class.java))
		}
	}

}
