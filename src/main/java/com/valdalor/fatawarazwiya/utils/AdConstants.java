/*
 * Loads and shows a full-screen ad and a banner, and after the full-screen ad calls back the
 * activity that asked. The loaded interstitial and the callback are static, so every instance and
 * call shares them. The constructor must run with an activity that implements
 * FullScreenAdCallbackInterface before showInterstitialAd is called, and codeForFullScreenAd must
 * have finished loading for an ad to appear. Without a loaded ad the callback runs at once with
 * "no ad"; otherwise it runs with "dismissed" when the user closes the ad.
 */
package com.valdalor.fatawarazwiya.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.valdalor.fatawarazwiya.R;

/** The banner and the interstitial. The interstitial's dismissal, or its absence, hands on to the activity. */
public class AdConstants {
    private static AdManagerInterstitialAd interstitialAd;
    private static FullScreenAdCallbackInterface callback;

    /** Keeps the activity whose onBackPressCall is due after the next interstitial. */
    public AdConstants(Activity activity) {
        // The cast throws ClassCastException if the activity doesn't implement the interface, and
        // each new instance replaces the earlier callback.
        callback = (FullScreenAdCallbackInterface) activity;
    }

    public static void codeForFullScreenAd(Activity activity) {
        // Loading is asynchronous: the field keeps its previous value until one of these callbacks
        // runs.
        AdManagerInterstitialAd.load(activity, activity.getString(R.string.interstitial_ad),
                new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // A failed load clears the ad, so showInterstitialAd takes the immediate
                        // "no ad" path.
                        interstitialAd = null;
                    }
                });
    }

    public static void codeForBannerAd(Activity activity, AdManagerAdView adView) {
        adView.setAdUnitId(activity.getString(R.string.banner_ad));
        adView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd == null) {
            callback.onBackPressCall("no ad");
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shown ad is cleared, so the next call takes the "no ad" path unless
                // codeForFullScreenAd has loaded a new one.
                interstitialAd = null;
                callback.onBackPressCall("dismissed");
            }
        });
        interstitialAd.show(activity);
    }

    public interface FullScreenAdCallbackInterface {
        void onBackPressCall(String result);
    }
}
