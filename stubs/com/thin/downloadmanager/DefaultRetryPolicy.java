/* Replacement of the download manager library (see README), written from the app's calls: it does the real downloads. */
package com.thin.downloadmanager;

/** A 10 s timeout, and one more try after a failed connection. */
public class DefaultRetryPolicy implements RetryPolicy {
    @Override
    public int getTimeoutMillis() {
        return 10000;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }
}
