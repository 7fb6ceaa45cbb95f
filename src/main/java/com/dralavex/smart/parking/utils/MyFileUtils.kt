package com.dralavex.smart.parking.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object MyFileUtils {
    /** The app's cache directory, on external storage when it is mounted. */
    @JvmStatic
    fun getDiskCacheDir(context: Context): String {
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) context.externalCacheDir else null
        return (external ?: context.cacheDir).path
    }

    /** Writes the bitmap as JPEG to fileName; its path, or null when there is no bitmap or it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, fileName: String): String? {
        bitmap ?: return null
        return try {
            val file = File(fileName)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.path
        } catch (e: Exception) {
            null
        }
    }
}
