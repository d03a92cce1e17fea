/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, with JavaScript enabled,
 * under a banner ad. The banner is shown only when NetworkDetector reports a connection, and the
 * Up arrow closes the screen.
 */
package com.valdalor.fatawarazwiya

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.valdalor.fatawarazwiya.utils.AdConstants
import com.valdalor.fatawarazwiya.utils.NetworkDetector
import com.google.android.gms.ads.admanager.AdManagerAdView

class PolicyActivity : AppCompatActivity() {
    private var webView: WebView? = null
    internal lateinit var adView: AdManagerAdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("Privacy Policy")

        // banner ad
        adView = findViewById(R.id.adView)
        AdConstants.codeForBannerAd(this, adView)
        // The banner is set up even when offline. Only its visibility changes, and GONE also frees
        // the space it would take.
        if (NetworkDetector.checkNetworkStatus(this)) {
            adView.visibility = View.VISIBLE
        } else {
            adView.visibility = View.GONE
        }
        webView = findViewById<WebView>(R.id.webView)
        webView!!.settings.javaScriptEnabled = true
        // Returning true consumes every long press, so the WebView starts no text selection or
        // context menu.
        webView!!.setOnLongClickListener { true }
        webView!!.loadUrl("file:///android_asset/policy.html")
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish() closes this screen whatever the superclass then does with the Up event.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
