/*
 * Shows the monthly card fragment, but only to a logged-in member.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.MonthlyServiceFragment

/** 月卡管理: hosts MonthlyServiceFragment. */
class MonthlyServiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monthly_service)
        // When assertLogin gives false, the code stops here and the container stays empty.
        if (!assertLogin()) return
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and adding again would stack a second copy.
        if (savedInstanceState == null) switchFragment(R.id.fl_container, MonthlyServiceFragment(), "MONTHLY")
    }
}
