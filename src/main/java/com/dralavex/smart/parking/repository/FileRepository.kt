/*
 * Uploads local image files to the server as multipart parts named "docFile" and turns each reply
 * into the stored image URL. Both methods share one FileApi client built with
 * ApiFactory.createApiWithToken and take file paths as plain strings. uploadImages chains uploads
 * one after another for a whole list, while uploadImage does a single path lazily.
 */
package com.dralavex.smart.parking.repository

import android.annotation.SuppressLint
import com.dralavex.smart.parking.api.ApiFactory
import com.dralavex.smart.parking.client.api.FileApi
import com.dralavex.smart.parking.client.model.ApiImageBO
import com.dralavex.smart.parking.common.ApiMapper
import com.dralavex.smart.parking.common.BaseRepository
import io.reactivex.Single
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 *  file repository
 */
class FileRepository : BaseRepository() {
    private val fileApi = ApiFactory.createApiWithToken(FileApi::class.java)

    @SuppressLint("CheckResult")
    fun uploadImages(images: List<String>): Single<List<String>> {
        // Capacity is preset to images.size because exactly one upload Single is added per path.
        val imageApiList = ArrayList<Single<ApiImageBO>>(images.size)
        images.forEach {
            val file = File(it)
            // The File is not checked here; OkHttp reads it only when the body is written, so a
            // missing path fails during the upload.
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The file name is URL-encoded as UTF-8 before it goes into the part header, for
            // example "a b.jpg" is sent as "a+b.jpg".
            val body = MultipartBody.Part.createFormData("docFile",
                URLEncoder.encode(file.name, "UTF-8"), requestFile)

            fileApi.uploadImage(body)
                .map(ApiMapper.createSingle<ApiImageBO>())
                .let {
                    imageApiList.add(it)
                }
        }
        // One upload after another, so the URLs come in the order of images. An empty list gives an
        // empty result, and any failed upload fails the whole list.
        return Single.concat(imageApiList)
            .map { it.url }
            .toList()
    }

    /**
     * The File and request body are built inside the chain, so nothing is created until the
     * returned Single is subscribed. In uploadImages the request bodies are built as soon as it is
     * called.
     */
    fun uploadImage(image: String): Single<String> {
        return Single.just(image)
            .map {
                File(it)
            }
            .flatMap {
                val body = RequestBody.create(MediaType.parse("multipart/form-data"), it)
                fileApi.uploadImage(MultipartBody.Part.createFormData(
                    "docFile",
                    URLEncoder.encode(it.name, "UTF-8"),
                    body
                ))
            }
            .map(ApiMapper.createSingle<ApiImageBO>())
            .map { it.url }
    }
}
