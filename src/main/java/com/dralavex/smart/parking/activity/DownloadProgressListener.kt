/*
 * Relays Pgy download progress and outcome to AppUpdateActivity through the activity held by its
 * UpdateClickConsumer, and closes that screen after a toast on either failure or success.
 */
package com.dralavex.smart.parking.activity

import android.net.Uri
import android.widget.Toast
import com.pgyersdk.update.DownloadFileListener
import kotlinx.android.synthetic.main.activity_app_update.*

internal class DownloadProgressListener(private val consumer: UpdateClickConsumer) : DownloadFileListener {
    override fun downloadFailed() {
        Toast.makeText(consumer.activity, "下载失败", Toast.LENGTH_SHORT).show()

        consumer.activity.finish()
    }

    override fun onProgressUpdate(vararg p0: Int?) {
        // Only the first progress value is shown, as percent text and as the bar position.
        consumer.activity.progressTV.text = "${p0[0]}%"
        consumer.activity.progressPb.progress = p0[0]!!

    }

    override fun downloadSuccessful(p0: Uri?) {
        Toast.makeText(consumer.activity, "下载成功", Toast.LENGTH_SHORT).show()
        consumer.activity.finish()
    }
}
