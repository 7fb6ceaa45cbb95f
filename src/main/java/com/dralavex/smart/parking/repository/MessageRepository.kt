/*
 * Wraps the member-message endpoints, turning each paged response into a plain list through
 * ApiMapper's page mapper; the Date overload reduces to the Long one, so both message queries
 * share one request path.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.MemberMessageApi
import com.dralavex.smart.parking.client.model.ApiMemberImageSMSBO
import com.dralavex.smart.parking.client.model.ApiMemberMessageBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository

import io.reactivex.Single

import java.util.Date

class MessageRepository : BaseRepository() {
    private val messageApi = ApiFactory.createApiWithToken(MemberMessageApi::class.java)

    /**
     * Date.time gives epoch milliseconds, so a Date 1000 ms after the epoch is sent as 1000.
     */
    fun getMessageList(ltTime: Date): Single<List<ApiMemberMessageBO>> =
        getMessageList(ltTime.time)

    fun getMessageList(ltTime: Long? = null): Single<List<ApiMemberMessageBO>> =
        messageApi.getMemberMessageList(ltTime)
            .map(ApiMapper.createPageSingle())

    /**
     * The API takes ltTime before type, the reverse of this method's parameter order.
     */
    fun getActivityMessageList(type: Int, ltTime: Long? = null): Single<List<ApiMemberImageSMSBO>> =
        messageApi.getMemberActivityList(ltTime, type)
            .map(ApiMapper.createPageSingle())

}
