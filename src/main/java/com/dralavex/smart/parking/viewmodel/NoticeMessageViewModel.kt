/*
 * Pages through system messages. The load override passes the ltTime cursor to the message query
 * and the isFirst flag to invoke, which publishes each page into _noticeList as a PageResource.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.MessageRepository

// 系统消息
class NoticeMessageViewModel : PageViewModel() {

    private val messageRepository = MessageRepository()

    override fun load(ltTime: Long?, isFirst: Boolean) {
        invoke(messageRepository.getMessageList(ltTime), _noticeList, isFirst)
    }

    // 系统消息数据
    private val _noticeList = MutableLiveData<PageResource<List<ApiMemberMessageBO>>>()
    val noticeList: LiveData<PageResource<List<ApiMemberMessageBO>>> get() = _noticeList
}
