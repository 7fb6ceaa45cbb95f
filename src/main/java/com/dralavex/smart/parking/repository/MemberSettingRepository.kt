/*
 * Wraps MemberSettingApi calls for user guides, the about-us page and member feedback, using one
 * client built with a token. The list calls go through createPageSingle, the about-us call goes
 * through createSingle, and sending feedback gives a Completable. No state is kept, so the calls
 * are independent of each other.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.MemberSettingApi
import com.dralavex.smart.parking.client.model.ApiAboutUsBO
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackBO
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackSaveVO
import com.dralavex.smart.parking.client.model.ApiUserGuideBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Completable
import io.reactivex.Single

/**
 *  member setting repository
 */
class MemberSettingRepository : BaseRepository() {
    private val memberSettingApi =
        ApiFactory.createApiWithToken(MemberSettingApi::class.java)

    fun getGuideList(): Single<List<ApiUserGuideBO>> {
        // null is always passed as the only argument, so callers cannot supply it.
        return memberSettingApi.getGuideList(null)
            .map(ApiMapper.createPageSingle())
    }

    fun getAboutUs(): Single<ApiAboutUsBO> {
        return memberSettingApi.getAboutUs()
            .map(ApiMapper.createSingle())
    }

    /**
     * ltTime may be null, but type is required.
     */
    fun getFeedbackRecordList(ltTime: Long?, type: Int)
            : Single<List<ApiMemberFeedbackBO>> {
        return memberSettingApi.getFeedbackRecordList(ltTime, type)
            .map(ApiMapper.createPageSingle())
    }

    fun sendFeedback(feedback: ApiMemberFeedbackSaveVO): Completable {
        // The Completable completes or fails according to the function returned by
        // ApiMapper.createCompletable.
        return memberSettingApi.sendFeedback(feedback)
            .flatMapCompletable(ApiMapper.createCompletable())
    }
}
