/* Stand-in for the mobile ads SDK (see README): not the SDK, only what the app calls; it fills no ad. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
