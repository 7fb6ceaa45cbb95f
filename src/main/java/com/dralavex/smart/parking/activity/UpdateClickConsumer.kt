/*
 * Handles a tap on the update button: it hides both buttons, shows the progress bar and text,
 * starts downloading the activity's downloadUrl with a DownloadProgressListener, then shows a
 * toast.
 */
package com.dralavex.smart.parking.activity

import android.widget.Toast
import com.dralavex.mvvm.util.Pgy
import com.dralavex.smart.parking.extension.gone
import com.dralavex.smart.parking.extension.visible
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_app_update.*

internal class UpdateClickConsumer(val activity: AppUpdateActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        activity.apply {
            tv_cancel.gone()
            tv_update.gone()
            progressPb.visible()
            progressTV.visible()
            Pgy.downloadApk(downloadUrl, DownloadProgressListener(this@UpdateClickConsumer))
            val toast = Toast.makeText(activity, "下载马上开始", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
