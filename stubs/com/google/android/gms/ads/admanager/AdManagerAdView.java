/* Stand-in for the mobile ads SDK (see README): not the SDK, only what the app calls; it fills no ad. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner's view: it stays empty, as no ad fills it. */
public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdManagerAdRequest request) {
    }
}
