/*
 * Submits a feedback form, uploading its pictures first when there are any, and reports the state
 * through envSendFeedback. The send path marks loading first and then takes one of two routes. It
 * either uploads the images, replaces the form's picture list with the upload result and sends the
 * form, or it sends the form directly. Success or failure is written to the same LiveData on both
 * routes. The class also fetches the service phone and loads a parking record's detail, setting
 * that record's Resource values itself instead of going through invoke.
 */
package com.dralavex.smart.parking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.dralavex.smart.parking.client.model.ApiMemberFeedbackSaveVO
import com.dralavex.smart.parking.client.model.ApiParkingRecordBO
import com.dralavex.smart.parking.common.BaseViewModel
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.FileRepository
import com.dralavex.smart.parking.repository.MemberSettingRepository
import com.dralavex.smart.parking.repository.ParkingRecordRepository

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class FeedbackViewModel : BaseViewModel() {
    private val memberSettingRepository = MemberSettingRepository()
    private val fileRepository = FileRepository()

    private val _envSendFeedback = MutableLiveData<Resource<Any>>()
    val envSendFeedback: LiveData<Resource<Any>> = _envSendFeedback

    fun sendFeedback(feedback: ApiMemberFeedbackSaveVO) {
        loading(_envSendFeedback)
        val pictureList = feedback.pictureList
        // An empty picture list takes the direct route, just like a null one.
        if (pictureList != null && pictureList.size > 0) {
            fileRepository.uploadImages(pictureList).map { list ->
                feedback.pictureList = list
                feedback
            }.flatMapCompletable {
                memberSettingRepository.sendFeedback(it)
            }.xsubscribe(Action {
                success(_envSendFeedback)
            }, Consumer {
                error(_envSendFeedback, it)
            })
        } else {
            memberSettingRepository.sendFeedback(feedback).xsubscribe(Action {
                success(_envSendFeedback)
            }, Consumer {
                error(_envSendFeedback, it)
            })
        }
    }

    val serverPhoneLiveData = MutableLiveData<String>()

    /** The service phone from the about-us data; a failure leaves the shown number as it is. */
    fun getServerPhone() {
        memberSettingRepository.getAboutUs().xsubscribe(Consumer {
            serverPhoneLiveData.value = it.servicePhone.orEmpty()
        }, Consumer { })
    }

    private val parkingRecordRepository = ParkingRecordRepository()

    private val _parkingRecord = MutableLiveData<Resource<ApiParkingRecordBO>>()
    val parkingRecord: LiveData<Resource<ApiParkingRecordBO>> = _parkingRecord

    fun loadParkingRecordDetail(orderCode: String?) {
        // A null orderCode does nothing, and no loading state is posted.
        orderCode?.let {
            _parkingRecord.value = Resource.loading()
            parkingRecordRepository.getParkingRecordDetail(it).xsubscribe(Consumer {
                _parkingRecord.value = Resource.success(it)
            }, Consumer {
                _parkingRecord.value = Resource.error(it.message, it)
            })
        }
    }


}
