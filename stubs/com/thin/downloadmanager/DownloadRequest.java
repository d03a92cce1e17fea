/* Replacement of the download manager library (see README), written from the app's calls: it does the real downloads. */
package com.thin.downloadmanager;

import android.net.Uri;

/** One file to download: where from, where to, and whom to tell. */
public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    final Uri uri;
    Uri destinationURI;
    Priority priority = Priority.NORMAL;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    Object downloadContext;
    DownloadStatusListenerV1 statusListener;
    private int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
