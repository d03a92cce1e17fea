/*
 * Reports whether the device's active network is connected, using ConnectivityManager. With no
 * active network at all, getActiveNetworkInfo returns null, and that counts as offline.
 */
package com.valdalor.fatawarazwiya.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {
    /** True when the active network is connected. */
    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
