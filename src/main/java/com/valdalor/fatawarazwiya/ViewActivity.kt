/*
 * Shows one FatwaDTO passed under the "OBJECT" intent extra. Its title goes in the action bar and
 * its mPDFUrls address loads in a WebView. Meanwhile dialogTV shows a repeating fade-in message
 * until the page has finished. initViews must run before anything touches dialogTV or the two
 * animations. MyBrowser keeps navigation inside the WebView, hides the view on each page start and
 * reveals it 500 ms after each page finishes. Back and Up ask AdConstants to show an interstitial,
 * and onBackPressCall closes the screen.
 */
package com.valdalor.fatawarazwiya

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valdalor.fatawarazwiya.beans.FatwaDTO
import com.valdalor.fatawarazwiya.utils.AdConstants
import com.valdalor.fatawarazwiya.utils.NetworkDetector
import com.google.android.gms.ads.admanager.AdManagerAdView

class ViewActivity : AppCompatActivity(), AdConstants.FullScreenAdCallbackInterface {
    /**
     * private variables intialization
     */
    private var fatwa: FatwaDTO? = null
    private var webView: WebView? = null
    internal lateinit var adView: AdManagerAdView
    private var dialogTV: TextView? = null
    private var animationFadeIn: Animation? = null
    private var animationFadeOut: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initViews()
        // Callers must put a FatwaDTO under "OBJECT"; a missing extra gives null, and the !! on
        // the next use then throws.
        fatwa = intent.getSerializableExtra("OBJECT") as FatwaDTO?

        if (!TextUtils.isEmpty(fatwa!!.mTitleNames)) {
            supportActionBar!!.title = fatwa!!.mTitleNames
        } else {
            supportActionBar!!.title = getString(R.string.app_name)
        }
        //Load WebView From Server
        if (!TextUtils.isEmpty(fatwa!!.mPDFUrls)) {
            loadWebView(fatwa!!.mPDFUrls)
        } else {
            //Show Error Dialog
            dialogTV!!.visibility = View.VISIBLE
            dialogTV!!.text = resources.getString(R.string.net_not_found_title)
            dialogTV!!.startAnimation(animationFadeIn)
        }

        // inst ad
        adView = findViewById(R.id.adView)
        // The full-screen ad is prepared when the screen opens so Back or Up can show it later.
        AdConstants.codeForFullScreenAd(this)
        AdConstants.codeForBannerAd(this, adView)
        if (NetworkDetector.checkNetworkStatus(this)) {
            adView.visibility = View.VISIBLE
        } else {
            adView.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // When offline, the normal back handling runs at once, before the interstitial call below.
        if (!NetworkDetector.checkNetworkStatus(this@ViewActivity)) {
            super@ViewActivity.onBackPressed()
        }
        AdConstants(this@ViewActivity)
        AdConstants.showInterstitialAd(this@ViewActivity)
        // Returning false reports Up as not handled here, so closing is left to the back call
        // above or to onBackPressCall.
        return false
    }

    override fun onBackPressed() {
        if (!NetworkDetector.checkNetworkStatus(this@ViewActivity)) {
            super@ViewActivity.onBackPressed()
        }
        AdConstants(this@ViewActivity)
        AdConstants.showInterstitialAd(this@ViewActivity)
    }

    /**
     * The result string is ignored; any call closes the screen.
     */
    override fun onBackPressCall(result: String) {
        finish()
    }

    //Init UI Views
    fun initViews() {
        dialogTV = findViewById<TextView>(R.id.dialogTV)
        // The message is visible from the start, covering the time before the first page loads.
        dialogTV!!.visibility = View.VISIBLE
        webView = findViewById(R.id.webView)
        animationFadeIn = AnimationUtils.loadAnimation(this@ViewActivity, R.anim.fade_in)
        animationFadeOut = AnimationUtils.loadAnimation(this@ViewActivity, R.anim.fade_out)
        animationFadeIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // Starting fadeIn again each time it ends keeps the message animating until
            // clearAnimation in onPageFinished stops it.
            override fun onAnimationEnd(animation: Animation) {
                if (animation === animationFadeIn) {
                    dialogTV!!.startAnimation(animationFadeOut)
                    dialogTV!!.startAnimation(animationFadeIn)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    //Load WebView for Link
    fun loadWebView(url: String) {
        // When offline, the message is shown, the WebView is kept hidden and nothing is loaded.
        if (!NetworkDetector.checkNetworkStatus(this@ViewActivity)) {
            dialogTV!!.visibility = View.VISIBLE
            dialogTV!!.text = resources.getString(R.string.net_not_found_title)
            dialogTV!!.startAnimation(animationFadeIn)
            webView!!.visibility = View.INVISIBLE
        } else {
            webView = findViewById(R.id.webView)
            // The WebView stays hidden until onPageFinished in MyBrowser reveals it.
            webView!!.visibility = View.INVISIBLE
            webView!!.webViewClient = MyBrowser()
            webView!!.setOnLongClickListener{true};
            // Built-in zoom with display controls turned off gives pinch zoom without on-screen
            // zoom buttons.
            webView!!.settings.builtInZoomControls = true
            webView!!.getSettings().setDisplayZoomControls(false)
            webView!!.settings.loadsImagesAutomatically = true
            webView!!.settings.javaScriptEnabled = true
            // Web View Scroll Bar
            webView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            webView!!.loadUrl(url)
        }
    }

    //Inner Class
    private inner class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Links and redirects load in this WebView.
            view!!.loadUrl(url!!)
            return true // Returns true, as the load has been started here.
        }

        /**
         * Every new page, including ones reached by links and redirects, hides the WebView and
         * shows the message again.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            dialogTV!!.visibility = View.VISIBLE
            dialogTV!!.startAnimation(animationFadeIn)
            webView!!.visibility = View.INVISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // After a 500 ms pause the message's animation stops and it is hidden, and the WebView
            // is shown in its place.
            Handler().postDelayed({
                dialogTV!!.clearAnimation()
                dialogTV!!.visibility = View.INVISIBLE
                webView!!.visibility = View.VISIBLE
            }, 500)
            super.onPageFinished(view, url)
        }
    }
}
