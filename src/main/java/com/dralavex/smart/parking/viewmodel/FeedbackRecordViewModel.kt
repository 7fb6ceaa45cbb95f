/*
 * Loads pages of feedback records for the current type and passes each page to PageViewModel's
 * invoke together with its isFirst flag.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.activity.FeedbackActivity
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackBO
import com.dralavex.smart.parking.common.PageResource
import com.dralavex.smart.parking.common.PageViewModel
import com.dralavex.smart.parking.repository.MemberSettingRepository

class FeedbackRecordViewModel : PageViewModel() {
    /**
     * This is read on every load call, so a change takes effect from the next page requested.
     */
    var type: Int = FeedbackActivity.TYPE_NORMAL

    private val memberSettingRepository = MemberSettingRepository()

    private val _feedbackList = MutableLiveData<PageResource<List<ApiMemberFeedbackBO>>>()
    val feedbackList: LiveData<PageResource<List<ApiMemberFeedbackBO>>> = _feedbackList

    override fun load(ltTime: Long?, isFirst: Boolean) {
        val single = memberSettingRepository.getFeedbackRecordList(ltTime, type).map { list ->
            list.forEach { bo ->
                if (bo.pictureList.size == 1 && bo.pictureList.contains("")) {
                    bo.pictureList.clear()
                }
            }
            list
        }
        invoke(single, _feedbackList, isFirst)
    }

}
