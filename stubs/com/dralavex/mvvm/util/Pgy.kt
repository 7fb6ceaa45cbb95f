// Stand-in for the app-update service helper (no update service here): a download never starts and is reported failed; null arguments (cancel) do nothing.
package com.dralavex.mvvm.util

import com.pgyersdk.update.DownloadFileListener

object Pgy {
    fun downloadApk(url: String?, listener: DownloadFileListener?) {
        if (url != null) listener?.downloadFailed()
    }
}
