/*
 * Customer service hub that, after a login check, wires four entries to the order appeal, feedback
 * and record screens.
 */
package com.solbevex.member.bull.android_bull_member.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.solbevex.member.bull.android_bull_member.R
import com.solbevex.member.bull.android_bull_member.common.BaseActivity
import com.solbevex.member.bull.android_bull_member.extension.antiQuickClick
import com.solbevex.member.bull.android_bull_member.extension.assertLogin
import kotlinx.android.synthetic.main.activity_custom_service.*

class CustomServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_service)
        // When assertLogin returns false, onCreate returns before initView, so none of the click
        // handlers are attached.
        if (assertLogin(this).not()) {
            return
        }
        initView()
    }

    /**
     * 初始化组件 view
     */
    private fun initView() {

        //初始化事件
        initClickEvents()
    }


    /**
     * 初始化点击事件
     */
    private fun initClickEvents() {
        //订单申诉
        antiQuickClick<LinearLayout>(ll_order_appeal) {
            // Each handler is wrapped in antiQuickClick and opens its target screen with this
            // activity as the context.
            SelectedOrderActivity.start(this@CustomServiceActivity)
        }

        //意见反馈
        antiQuickClick<LinearLayout>(ll_feedback) {
            FeedbackActivity.launch(this@CustomServiceActivity, 1)
        }

        //意见反馈申请记录
        antiQuickClick<RelativeLayout>(rl_feedback_result) {
            // FeedbackRecordActivity serves both record lists. The argument 1 here and 2 below
            // select feedback records or order appeal records, matching the labels above each
            // handler.
            FeedbackRecordActivity.launch(this@CustomServiceActivity, 1)
        }

        //订单申诉记录
        antiQuickClick<RelativeLayout>(rl_order_appeal_result) {
            FeedbackRecordActivity.launch(this@CustomServiceActivity, 2)
        }
    }
}
