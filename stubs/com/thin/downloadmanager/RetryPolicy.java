/* Replacement of the download manager library (see README), written from the app's calls: it does the real downloads. */
package com.thin.downloadmanager;

/** How a request's connection is tried: its timeout, and how many times it is tried again after a failure. */
public interface RetryPolicy {
    int getTimeoutMillis();

    int getRetryCount();
}
