/*
 * Validates and submits real-name identity data and loads the saved record. uploadCardInfo checks
 * the fields, uploads both ID photos, puts the returned values on the bean, then saves the bean
 * through CarManageRepository, reporting the outcome on verifiedResult. Repositories are looked up
 * in modelList and created and registered with the shared error LiveData on first use, so both
 * methods reuse one CarManageRepository. detailCardInfo publishes the stored record on
 * verifiedInfo.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.activity.VerifiedActivity
import com.dralavex.smart.parking.bean.ApiRealNameAuthenticationBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.CarManageRepository
import com.dralavex.smart.parking.repository.FileRepository

import io.reactivex.functions.Action

class VerifiedViewModel : BaseViewModel() {

    private val _verifiedResult = MutableLiveData<Resource<Any>>()
    val verifiedResult: LiveData<Resource<Any>> = _verifiedResult

    private val _verifiedInfo = MutableLiveData<Resource<ApiRealNameAuthenticationBO>>()
    val verifiedInfo: LiveData<Resource<ApiRealNameAuthenticationBO>> = _verifiedInfo

    fun uploadCardInfo(verifiedBean: VerifiedActivity.VerifiedBean) {
        // Checks run in field order and stop at the first blank field, so one message is sent per
        // call and nothing is uploaded.
        if (verifiedBean.name.isNullOrBlank()) {
            this.sendError("请输入姓名")
            return
        }
        if (verifiedBean.cardNum.isNullOrBlank()) {
            this.sendError("请输入身份证号")
            return
        }
        if (verifiedBean.imageUrlFont.isNullOrBlank()) {
            this.sendError("请拍摄身份证正面照片")
            return
        }
        if (verifiedBean.imageUrlBack.isNullOrBlank()) {
            this.sendError("请拍摄身份证反面照片")
            return
        }
        // Loading is set only after every check passes, so a rejected form never puts
        // verifiedResult into a loading state.
        this.loading(_verifiedResult)
        // Reuse the registered repository, or create and register a new one
        this.modelList.find {
            it is FileRepository
        }.let {
            it as? FileRepository
                    ?: FileRepository::class.java.newInstance().also {
                        this.modelList.add(it)
                        // Linking modelErrorLiveData lets the new repository report errors through
                        // this ViewModel's viewModelErrorLiveData.
                        it.modelErrorLiveData = this.viewModelErrorLiveData
                    }
        }.uploadImages(arrayListOf(verifiedBean.imageUrlFont!!,verifiedBean.imageUrlBack!!))
                .flatMapCompletable{
                    verifiedBean.imageUrlFont = it[0]
                    verifiedBean.imageUrlBack = it[1]
                    // Runs only after the upload emits a value, since an upload error skips
                    // flatMapCompletable and goes straight to onError.
                    this.modelList.find {
                        it is CarManageRepository
                    }.let {
                        it as? CarManageRepository
                                ?: CarManageRepository::class.java.newInstance().also {
                                    this.modelList.add(it)
                                    it.modelErrorLiveData = this.viewModelErrorLiveData
                                }
                    }.saveCardInfo(verifiedBean)
                }.xsubscribe(
                        Action { this.success(_verifiedResult) },
                        onError = {
                            this.error(_verifiedResult, it)
                        }
                )

    }


    fun detailCardInfo() {
        this.modelList.find {
            it is CarManageRepository
        }.let {
            it as? CarManageRepository
                    ?: CarManageRepository::class.java.newInstance().also {
                        this.modelList.add(it)
                        it.modelErrorLiveData = this.viewModelErrorLiveData
                    }
        }.let {
            // The repository found or created here is the same instance uploadCardInfo uses,
            // because both go through modelList.
            this.invoke(it.detailCardInfo(),_verifiedInfo)
        }

    }
}
