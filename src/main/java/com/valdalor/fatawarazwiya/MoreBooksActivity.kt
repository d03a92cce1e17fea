/*
 * Shows the page at AppConstants.moreAppsUrl in a WebView with JavaScript on, and its Up arrow
 * only closes the screen.
 */
package com.valdalor.fatawarazwiya

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.valdalor.fatawarazwiya.utils.AppConstants

/** The maker's other books, opened by an "N/A" row of the list. */
class MoreBooksActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the policy screen's layout, which holds the WebView with id webView.
        setContentView(R.layout.activity_policy)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val webView: WebView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(AppConstants.moreAppsUrl)
    }

    /**
     * Up finishes this activity, going back to whatever started it, and true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
