package com.dralavex.smart.parking.utils.clearcache

import android.content.Context
import java.io.File

/** Size and clearing of the app's cache folders (internal and external cache). */
object DataCleanManager {

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** The total size, e.g. "0KB", "12.5KB", "3.2MB". */
    fun getTotalCacheSize(context: Context): String = formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            bytes == 0L -> "0KB"
            kb < 1024 -> String.format("%.1fKB", kb)
            else -> String.format("%.1fMB", kb / 1024)
        }
    }
}
