// Stand-in for the Pgyer SDK's DownloadFileListener: progress and outcome of an app-update download.
package com.pgyersdk.update;

import android.net.Uri;

public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(Uri uri);

    void onProgressUpdate(Integer... values);
}
