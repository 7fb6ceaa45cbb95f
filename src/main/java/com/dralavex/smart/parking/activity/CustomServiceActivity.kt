/*
 * Customer service hub screen that opens order appeals, general feedback, and the two
 * feedback-record lists, but only for a logged-in user.
 */
package com.dralavex.smart.parking.activity

import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import kotlinx.android.synthetic.main.activity_custom_service.*

class CustomServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When assertLogin returns false, onCreate returns before setting the layout, so no views
        // or listeners are set up.
        if (!assertLogin()) {
            return
        }

        setContentView(R.layout.activity_custom_service)
        initView()
    }

    private fun initView() {
        initClickEvents()
    }

    private fun initClickEvents() {
        ll_order_appeal.antiQuickClick {
            SelectedOrderActivity.start(this)

        }
        ll_feedback.antiQuickClick {
            FeedbackActivity.launch(this, FeedbackActivity.TYPE_NORMAL)
        }
        rl_feedback_result.antiQuickClick {
            // Both record rows open FeedbackRecordActivity, and the type passed in (TYPE_NORMAL or
            // TYPE_ORDER) chooses which records it lists.
            FeedbackRecordActivity.launch(this, FeedbackActivity.TYPE_NORMAL)
        }
        rl_order_appeal_result.antiQuickClick {
            FeedbackRecordActivity.launch(this, FeedbackActivity.TYPE_ORDER)
        }

    }

}
