/*
 * Turns the booking and park-record endpoints into RxJava calls. Calls that return data are mapped
 * by ApiMapper.createSingle into a Single, and payload-free actions become a Completable through
 * createCompletable. The record list is paged and goes through createPageSingle instead. Both APIs
 * are built once per repository by ApiFactory.createApiWithToken.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.BookParkApi
import com.dralavex.smart.parking.client.api.ParkRecordApi
import com.dralavex.smart.parking.client.model.ApiBookParkSaveVO
import com.dralavex.smart.parking.client.model.ApiBookRecordBO
import com.dralavex.smart.parking.client.model.ApiParkBO
import com.dralavex.smart.parking.client.model.ApiPayResultBO
import com.dralavex.smart.parking.client.model.ApiPlateBO
import com.dralavex.smart.parking.client.model.ApiPreordainDurationBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Completable
import io.reactivex.Single

/** Parking space booking: bookable parks, rules, booking, its records, cancel and unlock. */
class BookParkRepository : BaseRepository() {
    private val bookParkApi = ApiFactory.createApiWithToken(BookParkApi::class.java)
    private val parkRecordApi = ApiFactory.createApiWithToken(ParkRecordApi::class.java)

    /**
     * latitude and longitude may be null and are passed on unchanged with the branch and name
     * filter.
     */
    fun getBookParkList(branchId: Long, parkName: String, latitude: Double?, longitude: Double?): Single<List<ApiParkBO>> =
            bookParkApi.getBookParkList(branchId, parkName, latitude, longitude).map(ApiMapper.createSingle())

    fun getBookRule(branchId: Long): Single<String> = bookParkApi.getBookRule(branchId).map(ApiMapper.createSingle())

    fun getTimeDuration(parkId: Long): Single<List<ApiPreordainDurationBO>> =
            bookParkApi.getDurationList(parkId).map(ApiMapper.createSingle())

    fun getBookPlateList(): Single<List<ApiPlateBO>> = bookParkApi.getBookPlateList().map(ApiMapper.createSingle())

    /**
     * Answers with a pay result rather than a record, so a booking can still need paying
     * afterwards.
     */
    fun bookPark(bookParkSaveVO: ApiBookParkSaveVO): Single<ApiPayResultBO> =
            bookParkApi.bookPark(bookParkSaveVO).map(ApiMapper.createSingle())

    fun cancelBookOrder(orderId: Long): Completable =
            bookParkApi.cancelBookOrder(orderId).flatMapCompletable(ApiMapper.createCompletable())

    fun unlock(orderId: Long): Completable = bookParkApi.unlock(orderId).flatMapCompletable(ApiMapper.createCompletable())

    /**
     * The only paged call here: ltTime picks the page, and the page mapper unwraps the list.
     */
    fun getBookRecordList(ltTime: Long?): Single<List<ApiBookRecordBO>> =
            parkRecordApi.getBookRecordList(ltTime).map(ApiMapper.createPageSingle())

    fun getBookRecordDetail(recordId: Long): Single<ApiBookRecordBO> =
            parkRecordApi.getBookRecordDetail(recordId).map(ApiMapper.createSingle())
}
