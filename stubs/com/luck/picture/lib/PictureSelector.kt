// Stand-in for PictureSelector (the gallery is a device): forResult opens the platform content picker (ACTION_GET_CONTENT), obtainMultipleResult turns its answer into LocalMedia; preview shows one picture in a dialog via Glide.
package com.luck.picture.lib

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

class PictureSelector private constructor(private val activity: Activity) {

    /** The preview dialog uses the platform look, so the style is not applied. */
    fun themeStyle(styleId: Int) = this

    fun openGallery(mimeType: Int) = PictureSelectionModel(activity)

    fun openExternalPreview(position: Int, medias: List<LocalMedia>) {
        val path = medias.getOrNull(position)?.path ?: return
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        Glide.with(activity).load(path).into(image)
        dialog.show()
    }

    companion object {
        /** Most pictures the last forResult allows; the platform picker does not enforce it. */
        internal var maxSelect = Int.MAX_VALUE

        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)

        /** Media from the picker's answer: our own extra, or the content URIs the platform picker returns. */
        @JvmStatic
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            val result = ArrayList<LocalMedia>()
            if (data == null) return result
            @Suppress("UNCHECKED_CAST")
            (data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION) as? List<LocalMedia>)?.let { return ArrayList(it) }
            val clip = data.clipData
            if (clip != null) for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { result.add(media(it)) }
            else data.data?.let { result.add(media(it)) }
            return if (result.size > maxSelect) ArrayList(result.subList(0, maxSelect)) else result
        }

        private fun media(uri: Uri) = LocalMedia(if (uri.scheme == "file") uri.path else uri.toString())
    }
}

class PictureSelectionModel internal constructor(private val activity: Activity) {
    private var maxSelectNum = 9
    private var selectionMode = PictureConfig.MULTIPLE

    /** The platform picker has no pre-selection. */
    fun selectionMedia(selected: List<LocalMedia>?) = this
    fun maxSelectNum(max: Int) = apply { maxSelectNum = max }
    fun minSelectNum(min: Int) = this
    fun selectionMode(mode: Int) = apply { selectionMode = mode }
    /** Cropping, camera entry and compression belong to the device's picker. */
    fun enableCrop(crop: Boolean) = this
    fun isCamera(camera: Boolean) = this
    fun compress(compress: Boolean) = this

    fun forResult(requestCode: Int) {
        PictureSelector.maxSelect = maxSelectNum
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
