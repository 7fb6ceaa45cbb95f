/*
 * Shows messages under three tabs (notice, activity and info), each backed by its own fragment
 * shown in R.id.container. onCreate checks login first and stops if that check fails. Otherwise it
 * stores false under the new-message key and posts an event before it wires the tabs. initView
 * opens on the notice tab. Each tab click selects only its own row and switches the container to
 * that row's fragment.
 */
package com.dralavex.smart.parking.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.assertLogin
import com.dralavex.smart.parking.extension.switchFragment
import com.dralavex.smart.parking.fragment.ActivityMessageFragment
import com.dralavex.smart.parking.fragment.NoticeMessageFragment
import com.dralavex.smart.parking.viewmodel.NoticeMessageViewModel
import kotlinx.android.synthetic.main.activity_message.*
import org.greenrobot.eventbus.EventBus

class MessageActivity : BaseActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MessageActivity::class.java))
        }
    }

    private lateinit var viewModel: NoticeMessageViewModel
    private val noticeMessageFragment = NoticeMessageFragment()
    private val infoMessageFragment = ActivityMessageFragment().apply { type = 2 }
    private val activityMessageFragment = ActivityMessageFragment().apply { type = 3 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When assertLogin returns false, onCreate returns before setContentView, so no layout,
        // view model or listeners are set up.
        if (!assertLogin()) {
            return;
        }
        setContentView(R.layout.activity_message)
        viewModel = ViewModelProviders.of(this).get(NoticeMessageViewModel::class.java)
        SPUtils.getInstance().put("KEY_HAS_NEW_MESSAGE", false)
        EventBus.getDefault().post(EventMessageBO(1358))
        initView()
    }

    private fun initView() {
        switchFragment(R.id.container, noticeMessageFragment, "NoticeMessageFragment")

        // The notice row is marked selected at start to match the fragment switched in just above.
        rl_notice.run {
            isSelected = true
            rl_notice.antiQuickClick {
                rl_notice.isSelected = true
                rl_activity.isSelected = false
                rl_info.isSelected = false
                switchFragment(R.id.container, noticeMessageFragment, "NoticeMessageFragment")
            }
        }
        rl_activity.antiQuickClick {
            rl_notice.isSelected = false
            rl_activity.isSelected = true
            rl_info.isSelected = false
            // Each fragment gets its own tag, and this tab's fragment carries type 3 while the
            // info tab's carries type 2.
            switchFragment(R.id.container, activityMessageFragment, "ActivityMessageFragment1")
        }
        rl_info.antiQuickClick {
            rl_notice.isSelected = false
            rl_activity.isSelected = false
            rl_info.isSelected = true
            switchFragment(R.id.container, infoMessageFragment, "ActivityMessageFragment")
        }
    }
}
