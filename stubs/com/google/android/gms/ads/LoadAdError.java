/* Stand-in for the mobile ads SDK (see README): not the SDK, only what the app calls; it fills no ad. */
package com.google.android.gms.ads;

public class LoadAdError {
    /** The error code of an ad request that no ad filled. */
    public static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
