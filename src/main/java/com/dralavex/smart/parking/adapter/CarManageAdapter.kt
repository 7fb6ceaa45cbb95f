/*
 * Shows the member's cars with plate, authentication status and default mark, and keeps the list
 * in step when a car is made default or removed; setDefault redraws every row, removeCarById only
 * the removed one.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiCarManageBO

/** The member's cars; CarManagerActivity handles the child clicks. */
class CarManageAdapter : BaseQuickAdapter<ApiCarManageBO, BaseViewHolder>(R.layout.car_manage_item) {

    override fun convert(helper: BaseViewHolder, item: ApiCarManageBO) {
        helper.setText(R.id.tv_plate, item.numberPlate)
                .setText(R.id.tv_view_car_auth_status, when (item.authStatus) {
                    2 -> "认证成功"
                    3 -> "认证中"
                    4 -> "认证失败"
                    else -> "未认证"
                })
                .setChecked(R.id.cb_default_car, item.isDefaultIs)
                .addOnClickListener(R.id.btn_remove, R.id.rl_enable_auto_pay, R.id.rl_set_default_car, R.id.tv_view_car_auth_status)
    }

    /** Only the car with [carId] stays marked as the default. */
    fun setDefault(carId: Long) {
        // Every car's flag is rewritten, so the previous default is cleared; an unknown carId
        // leaves none marked.
        data.forEach { it.isDefaultIs = it.id == carId }
        notifyDataSetChanged()
    }

    fun removeCarById(carId: Long) {
        val index = data.indexOfFirst { it.id == carId }
        // An id not in the list is ignored, and only the first matching car is removed.
        if (index < 0) return
        data.removeAt(index)
        notifyItemRemoved(index)
    }
}
