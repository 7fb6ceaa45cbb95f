/*
 * Feeds member image messages into a list of notification rows; BaseQuickAdapter calls convert for
 * each row.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiMemberImageSMSBO

/**
 * Defaults to a new empty list, and a caller may pass its own list or null.
 */
class ActivityMessageAdapter(data: List<ApiMemberImageSMSBO>? = ArrayList<ApiMemberImageSMSBO>()) :
  BaseQuickAdapter<ApiMemberImageSMSBO, BaseViewHolder>(R.layout.message_item_notiy, data) {
  /**
   * Binds only title and content to the notification row.
   */
  override fun convert(helper: BaseViewHolder, item: ApiMemberImageSMSBO) {
    helper.setText(R.id.txt_title, item.title)
        .setText(R.id.txt_content, item.content)
  }
}
