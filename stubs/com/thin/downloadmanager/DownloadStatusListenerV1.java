/* Replacement of the download manager library (see README), written from the app's calls: it does the real downloads. */
package com.thin.downloadmanager;

/** Told on the main thread of a request's progress and of how it ended. */
public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
