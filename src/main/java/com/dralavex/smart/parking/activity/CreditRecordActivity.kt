/*
 * Shows either the points history or the exchange record list, chosen by the integer EXTRA_TYPE.
 * That value sets both the appbar title and the type handed to ScoreAcquireListFragment.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.ScoreAcquireListFragment
import com.dralavex.smart.parking.views.Appbar

const val EXTRA_TYPE = "EXTRA_TYPE"

/**
 * 积分/兑换记录
 */
class CreditRecordActivity : RefreshActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_score_list)

		// A missing extra defaults to 1. Type 1 gets the points-detail title, and any other value,
		// such as the 2 that CreditShopActivity passes, gets the exchange-record title.
		val type = intent.getIntExtra(EXTRA_TYPE, 1)
		findViewById<Appbar>(R.id.appbar).setAppbarTitle((if (type == 1) "积分明细" else "兑换记录"))
		switchFragment(
				R.id.container,
				ScoreAcquireListFragment.newInstance(type),
				"fragment"
		)
	}

	companion object {
		fun launch(context: Context, type: Int) {
			val intent = Intent(context, CreditRecordActivity::class.java)
			intent.putExtra(EXTRA_TYPE, type)
			context.startActivity(intent)
		}
	}
}
