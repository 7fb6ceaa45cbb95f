/*
 * Shows a score list screen whose title and fragment both depend on an integer type passed in
 * through launch.
 */
package com.solbevex.member.bull.android_bull_member.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.extension.switchFragment
import com.solbevex.member.bull.android_bull_member.fragment.ScoreAcquireListFragment
import kotlinx.android.synthetic.main.activity_score_list.*

class CreditRecordActivity :RefreshActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_list)

        // A missing extra defaults to 1. Type 1 titles the screen as points detail, and any other
        // value, such as 2, titles it as exchange records.
        val type = intent.getIntExtra("EXTRA_TYPE",1)
        val title = if (type==1) "积分明细" else "兑换记录"
        appbar.setAppbarTitle(title)
        // The same type is handed to ScoreAcquireListFragment, which is placed in the fragment
        // container under the tag "fragment".
        switchFragment(this,com.dralavex.smart.parking.R.id.fragment_container,ScoreAcquireListFragment.newInstance(type),"fragment")
    }

    companion object {
        fun launch(context: Context, type:Int) {
            val intent = Intent(context, CreditRecordActivity::class.java)
            intent.putExtra("EXTRA_TYPE", type)
            context.startActivity(intent)
        }
    }
}
