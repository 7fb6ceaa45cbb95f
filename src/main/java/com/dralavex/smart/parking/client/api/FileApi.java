/*
 * Uploads an image as a multipart POST and returns an ApiImageBO in the response. The caller
 * builds the MultipartBody.Part, including its form name and file content.
 */
package com.dralavex.smart.parking.client.api;

import com.dralavex.smart.parking.client.ApiResponse;
import com.dralavex.smart.parking.client.model.ApiImageBO;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileApi {

	/**
	 * 图片上传
	 * */
	@POST("api/upload/image")
	@Multipart
	Single<ApiResponse<ApiImageBO>> uploadImage(@Part MultipartBody.Part file);
}
