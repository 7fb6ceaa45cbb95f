/*
 * Pages through activity messages. The PageViewModel base calls load, which forwards ltTime and
 * the current type to getActivityMessageList and passes isFirst on to invoke together with
 * _activityMessageList.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.dralavex.smart.parking.client.model.ApiMemberImageSMSBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.MessageRepository

class ActivityMessageViewModel : PageViewModel() {

    private val messageRepository = MessageRepository()
    /**
     * Read on every load, so a change applies from the next page request onward.
     */
    var type = 2

    private val _activityMessageList = MutableLiveData<PageResource<List<ApiMemberImageSMSBO>>>()
    val activityList: LiveData<PageResource<List<ApiMemberImageSMSBO>>>
        get() = _activityMessageList

    override fun load(ltTime: Long?, isFirst: Boolean) {
        invoke(messageRepository.getActivityMessageList(type, ltTime), _activityMessageList, isFirst)
    }

}
