/* Stand-in for the mobile ads SDK (see README): not the SDK, only what the app calls; it fills no ad. */
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
