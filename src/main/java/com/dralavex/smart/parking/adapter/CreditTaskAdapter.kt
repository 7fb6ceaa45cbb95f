/*
 * Binds points tasks to rows of name, reward and a done or to-do label.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiPointsTaskBO

/** The points tasks, each with its reward and whether it is done. */
class CreditTaskAdapter : BaseQuickAdapter<ApiPointsTaskBO, BaseViewHolder>(R.layout.item_credit_task) {
    override fun convert(helper: BaseViewHolder, item: ApiPointsTaskBO) {
        helper.setText(R.id.tv_task_name, item.taskName)
        // A null reward shows as +0 points; the status text depends on isComplete alone.
        helper.setText(R.id.tv_task_points, "+${item.points ?: 0}积分")
        helper.setText(R.id.tv_task_status, if (item.isComplete) "已完成" else "去完成")
    }
}
