/*
 * Binds each member message to a row with its title and content, with no click handling of its
 * own.
 */
package com.dralavex.smart.parking.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO

/** System notices: title and content. */
class NoticeMessageAdapter : BaseQuickAdapter<ApiMemberMessageBO, BaseViewHolder>(R.layout.message_item_notiy) {

    override fun convert(helper: BaseViewHolder, item: ApiMemberMessageBO) {
        helper.setText(R.id.txt_title, item.title)
                .setText(R.id.txt_content, item.content)
    }
}
