/* Stand-in for the mobile ads SDK (see README): not the SDK, only what the app calls; it fills no ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Every request ends in no fill, reported to the listener. */
    public void loadAd(AdManagerAdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill."));
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
