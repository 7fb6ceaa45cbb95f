/*
 * Lists a member's past feedback with its date, content, optional reply and an optional grid of
 * pictures. Each row's picture list is a nested ChoosePhotoAdapter, created the first time that
 * row view is bound. One shared item listener forwards a photo tap, with the nested adapter's list
 * and the tapped position, to the callback stored by setOnPhotoClickListener. Until that setter is
 * called, taps do nothing.
 */
package com.dralavex.smart.parking.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackBO
import com.dralavex.smart.parking.utils.PixelUtils
import com.dralavex.smart.parking.utils.ProUtils
import com.dralavex.smart.parking.views.GridSpaceItemDecoration

class FeedbackRecordAdapter constructor(data: List<ApiMemberFeedbackBO>? = ArrayList()) : BaseQuickAdapter<ApiMemberFeedbackBO, BaseViewHolder>(R.layout.advice_record_item, data) {
    /**
     * 查看大图
     */
    private var onPhotoClickListener: ((List<String>, number: Int) -> Unit)? = null

    private val _onItemClickListener: BaseQuickAdapter.OnItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // The adapter passed in is the nested photo adapter, so its data is the picture list
            // of the row that was tapped.
            val data = (adapter as ChoosePhotoAdapter).data
            onPhotoClickListener?.invoke(data, position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ApiMemberFeedbackBO) {
        helper.setText(R.id.tv_date, ProUtils.dateformat(item.createTime))
        helper.setText(R.id.tv_content, item.content)

        // A null or empty reply hides the reply block. setGone with false marks it GONE.
        if (item.reply?.isNotEmpty() == true) {
            helper.setVisible(R.id.ll_reply, true)
            helper.setText(R.id.tv_reply, item.reply)
        } else {
            helper.setGone(R.id.ll_reply, false)
        }

        if (item.pictureList?.isNotEmpty() == true) {
            helper.setVisible(R.id.rcvPhotos, true)
        } else {
            helper.setGone(R.id.rcvPhotos, false)
        }
        item.pictureList?.let {
            val rcvPhotos = helper.getView<RecyclerView>(R.id.rcvPhotos)
            // Row views are recycled, so the layout manager, listener and spacing decoration are
            // set only once. Later binds only swap the data, which avoids stacking decorations.
            if (rcvPhotos.adapter == null) {
                val choosePhotoAdapter = ChoosePhotoAdapter()
                choosePhotoAdapter.setOnItemClickListener(_onItemClickListener)
                rcvPhotos.adapter = choosePhotoAdapter
                // Four columns, with 7dp spacing converted to pixels.
                rcvPhotos.layoutManager = GridLayoutManager(rcvPhotos.context, 4)
                rcvPhotos.addItemDecoration(GridSpaceItemDecoration(4, PixelUtils.dp2px(7), false))
            }
            (rcvPhotos.adapter as ChoosePhotoAdapter).setNewData(item.pictureList)
        }
    }

    /**
     * 查看大图
     */
    fun setOnPhotoClickListener(onPhotoClickListener: ((picUrls: List<String>, position: Int) -> Unit)) {
        this.onPhotoClickListener = onPhotoClickListener
    }
}
