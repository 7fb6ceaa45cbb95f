/*
 * Turns the car-management endpoints into RxJava calls. Data calls map their response through
 * ApiMapper into a Single, and payload-free actions become a Completable. The real-name record
 * calls also sit here. The read call maps a missing record to an empty one, and the save call
 * copies the form bean into the API's save object. One token-built API instance serves every call.
 */
package com.dralavex.smart.parking.repository

import com.dralavex.smart.parking.activity.VerifiedActivity
import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationBO
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationSaveVO
import com.dralavex.smart.parking.bean.ApiCarBO
import com.dralavex.smart.parking.client.api.CarManageApi
import com.dralavex.smart.parking.client.model.ApiCarManageBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Completable
import io.reactivex.Single

/** The member's cars: list, detail, add, authenticate, default, remove. */
class CarManageRepository : BaseRepository() {
    private val carManageApi = ApiFactory.createApiWithToken(CarManageApi::class.java)

    /**
     * carList is a getter on the API, read on every call, so each subscription chain starts from a
     * fresh request object.
     */
    fun getCarList(): Single<List<ApiCarManageBO>> = carManageApi.carList.map(ApiMapper.createSingle())

    /** The cars offered when paying by scan. */
    fun getCarListScan(): Single<List<ApiCarBO>> = carManageApi.listCarUsingGET().map(ApiMapper.createSingle())

    fun getCarDetail(carId: Long): Single<ApiCarManageBO> = carManageApi.getCarDetail(carId).map(ApiMapper.createSingle())

    /**
     * cityName may be null and is passed on as it is.
     */
    fun getPlatePrefix(cityName: String?): Single<String> = carManageApi.getPlatePrefix(cityName).map(ApiMapper.createSingle())

    /** A new car is not made the default one. */
    fun addCar(isNewEnergy: Boolean, plate: String): Completable =
            carManageApi.addCar(false, isNewEnergy, plate).flatMapCompletable(ApiMapper.createCompletable())

    /**
     * driveBackImage is passed to the API first and driveImage second.
     */
    fun authCar(driveImage: String, driveBackImage: String, plate: String): Completable =
            carManageApi.authCar(driveBackImage, driveImage, plate).flatMapCompletable(ApiMapper.createCompletable())

    /**
     * Makes the given car the default one; it fails through the Completable when the mapper
     * rejects the response.
     */
    fun setDefaultCar(carId: Long): Completable = carManageApi.setDefaultCar(carId).flatMapCompletable(ApiMapper.createCompletable())

    fun removeCar(carId: Long): Completable = carManageApi.removeCar(carId).flatMapCompletable(ApiMapper.createCompletable())

    /** The member's real-name record; an empty one when none was sent yet. */
    fun detailCardInfo(): Single<ApiRealNameAuthenticationBO> = carManageApi.detailUsingGET2()
            .map(ApiMapper.createNullSingle()).map { it as? ApiRealNameAuthenticationBO ?: ApiRealNameAuthenticationBO() }

    /**
     * Builds a new save object from the verify form: the name, the card number into
     * identityCarkNumber, and the front and back image URLs.
     */
    fun saveCardInfo(bean: VerifiedActivity.VerifiedBean): Completable = carManageApi.saveUsingPOST1(ApiRealNameAuthenticationSaveVO().apply {
        name = bean.name
        identityCarkNumber = bean.cardNum
        identityCardFrontImg = bean.imageUrlFont
        identityCardBackImg = bean.imageUrlBack
    }).flatMapCompletable(ApiMapper.createCompletable())
}
