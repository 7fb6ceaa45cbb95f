// Stand-in for the app-update service helper. The update service is remote, so the update it
// reports comes from the system property `parking.update` = `versionName|downloadUrl|releaseNote`
// (unset: no update). downloadApk really downloads the URL into the cache folder on a worker
// thread and reports on the main thread; null arguments cancel the running download.
package com.dralavex.mvvm.util

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.pgyersdk.update.DownloadFileListener
import java.io.File
import java.net.URL

object Pgy {
    private val main = Handler(Looper.getMainLooper())

    @Volatile
    private var download: Thread? = null

    /** Calls [onUpdate] with the update's version name, download URL and release note, if one exists. */
    fun checkUpdate(onUpdate: (versionName: String, downloadUrl: String, releaseNote: String) -> Unit) {
        val parts = System.getProperty("parking.update")?.split("|", limit = 3) ?: return
        if (parts.size == 3) onUpdate(parts[0], parts[1], parts[2])
    }

    fun downloadApk(url: String?, listener: DownloadFileListener?) {
        download?.interrupt()
        download = null
        if (url == null || listener == null) return
        val thread = Thread {
            val self = Thread.currentThread()
            fun report(action: () -> Unit) = main.post { if (download === self) action() }
            try {
                val connection = URL(url).openConnection()
                val total = connection.contentLengthLong
                val file = File(Utils.getApp().cacheDir, Uri.parse(url).lastPathSegment ?: "update.apk")
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        var percent = -1
                        while (!self.isInterrupted) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val now = if (total > 0) (done * 100 / total).toInt() else 0
                            if (now != percent) {
                                percent = now
                                report { listener.onProgressUpdate(now) }
                            }
                        }
                    }
                }
                if (!self.isInterrupted) report { download = null; listener.downloadSuccessful(Uri.fromFile(file)) }
            } catch (e: Exception) {
                report { download = null; listener.downloadFailed() }
            }
        }
        download = thread
        thread.start()
    }
}
