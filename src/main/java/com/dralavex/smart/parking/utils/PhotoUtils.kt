/*
 * Thin wrappers over PictureSelector: a full-screen preview of image paths, and a picker that
 * takes one image from the gallery or the camera.
 */
package com.dralavex.smart.parking.utils

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.dralavex.smart.parking.R

object PhotoUtils {
    /**
     * 预览图片
     * @param activity
     * @param position
     * @param images
     */
    fun preview(activity: Activity, position: Int, images: List<String>){
        // Each path becomes a LocalMedia with only its path set, in input order, so position picks
        // the same image in the list.
        val imgData = arrayListOf<LocalMedia>()
        images.forEach {
            LocalMedia().apply {
                path=it
                imgData.add(this)
            }
        }

        PictureSelector.create(activity)
            .themeStyle(R.style.picture_default_style)
            .openExternalPreview(position,imgData)
    }

    /**
     * 选择图片
     * @param activity
     * @param request
     * @param isCrop 是否裁剪
     */
    fun chooseSingle(activity: Activity, request: Int,isCrop:Boolean=false){
        // Exactly one image is taken, compressed and cropped only if isCrop is true.
        // PictureSelector delivers the result to the activity under the given request code.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .minSelectNum(1)
            .enableCrop(isCrop)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .compress(true)
            .forResult(request)
    }
}
