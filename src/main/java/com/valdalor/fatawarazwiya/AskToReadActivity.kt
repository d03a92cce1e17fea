/*
 * Shows one fatwa entry passed in through the intent, lets the user read it online or download its
 * PDF into app-specific external storage, and shows a native ad. onCreate reads the entry, fills
 * the title views and calls downloadedFile() to set savedFile, which decides the download button's
 * label and action. Tapping that button either opens the saved PDF in PDFActivity or, after a
 * confirmation dialog, queues a ThinDownloadManager request in saveFile(). The inner listener gets
 * that request's progress, completion and failure callbacks, matched by downloadId1, and updates
 * the progress bar, status text and savedFile. onResume reloads the ad each time, and onDestroy
 * releases the download manager.
 */
package com.valdalor.fatawarazwiya

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.valdalor.fatawarazwiya.beans.FatwaDTO
import com.valdalor.fatawarazwiya.utils.NetworkDetector
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.snackbar.Snackbar
import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.RetryPolicy
import com.thin.downloadmanager.ThinDownloadManager
import kotlinx.android.synthetic.main.activity_ask_to_read.*
import java.io.File

class AskToReadActivity : AppCompatActivity() {


    /**
     * Id of the latest queued download, starting at 0; the listener ignores callbacks for any
     * other id.
     */
    var downloadId1: Int = 0
    /**
     * Folder for downloaded PDFs, set in onCreate from getExternalFilesDir; both downloadedFile()
     * and saveFile() build their paths from it.
     */
    var pdfFilesDir: File? = null
    var retryPolicy: RetryPolicy? = null
    private var downloadManager: ThinDownloadManager? = null
    /**
     * Thread count handed to ThinDownloadManager, so up to four downloads can run at once.
     */
    private val DOWNLOAD_THREAD_POOL_SIZE = 4
    private var alertDialog: AlertDialog? = null
    /**
     * One listener instance is shared by every request; being an inner class, it can reach the
     * activity's views and fields.
     */
    val myDownloadStatusListener: MyDownloadDownloadStatusListenerV1 = MyDownloadDownloadStatusListenerV1()
    private var fatwa: FatwaDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_to_read)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        pdfFilesDir = getExternalFilesDir("Fatawa_Razviya")
        downloadManager = ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE)
        retryPolicy = DefaultRetryPolicy()
        lineProgress.visibility = View.GONE
        statusMBTV.visibility = View.GONE
        lineProgress.setRoundEdge(true)
        lineProgress.setShadow(true)
        lineProgress.setTypeface("fonts/Roboto-Regular.ttf")
        // The entry arrives as a Serializable extra under the key "OBJECT"; the lines below
        // dereference it with !!, so the activity expects it to be present.
        fatwa = intent.getSerializableExtra("OBJECT") as FatwaDTO?

        if (TextUtils.isEmpty(fatwa!!.mTitleNames)) supportActionBar!!.title = getString(R.string.app_name) else {
            supportActionBar!!.title = fatwa!!.mTitleNames
        }

        // Online reading passes the same entry on to ViewActivity under the same "OBJECT" key.
        onlineBTN.setOnClickListener {
            if (fatwa != null) {
                val intentTemp = Intent(this@AskToReadActivity, ViewActivity::class.java)
                intentTemp.putExtra("OBJECT", fatwa)
                startActivity(intentTemp)
            }
        }
        // With no PDF url, the thumbnail, titles and download button are left unset and only a
        // message is shown.
        if (TextUtils.isEmpty(fatwa!!.mPDFUrls)) {
            showSnackbar(resources.getString(R.string.not_avilable))
        } else {

            Glide.with(applicationContext).load(fatwa!!.mTitleImgUrls).into(bookThumbnailIV)

            hindiTitleTV.text = checkForNullString(fatwa!!.mTitleNames)
            urduTitleTV.text = checkForNullString(fatwa!!.mUrduTitles)

            // The Urdu title uses a font bundled in assets.
            val typeFace = Typeface.createFromAsset(assets, "fonts/pdms.ttf")
            urduTitleTV.setTypeface(typeFace)
            // An empty string means no matching PDF was found in the download folder.
            savedFile = downloadedFile()

            if (!TextUtils.isEmpty(savedFile)) {
                downloadBTN.setText(resources.getString(R.string.open))
                downloadBTN.setBackgroundColor(resources.getColor(R.color.holo_blue_dark))
            } else {
                downloadBTN.text = resources.getString(R.string.offline)
                downloadBTN.setBackgroundColor(resources.getColor(R.color.holo_red_light))
            }

            downloadBTN.setOnClickListener(View.OnClickListener {
                // If the saved file has since been deleted, the exists() check fails and the tap
                // does nothing.
                if (!TextUtils.isEmpty(savedFile)) {
                    val file = File(savedFile)
                    if (file.exists()) {
                        val intentTemp = Intent(this@AskToReadActivity, PDFActivity::class.java)
                        intentTemp.putExtra("Path_File", savedFile)
                        startActivity(intentTemp)
                    }
                } else {
                    // The download link is the part of mPDFUrls after the first "url=", so
                    // "a?url=b" gives "b".
                    val link: String = fatwa!!.mPDFUrls.split("url=")[1]
                    askForDownload(link)
                }
            })


        }
    }

    /**
     * Returns "" when TextUtils.isEmpty is true for the input, otherwise the input unchanged.
     */
    fun checkForNullString(passesString: String): String {
        return if (TextUtils.isEmpty(passesString)) "" else passesString
    }

    /**
     * Scans pdfFilesDir for a file whose absolute path contains the title plus ".pdf" and returns
     * that path, or "" if the folder does not exist or nothing matches. When several files match,
     * the last one listed wins, because the loop keeps overwriting s.
     */
    fun downloadedFile(): String {
        val path = File(pdfFilesDir!!.path)
        var s = ""
        if (path.exists()) {

            val files = path.listFiles()
            if (files.isNotEmpty()) {
                for (file in files) {
                    if (file.absolutePath.contains(fatwa!!.mTitleNames + ".pdf")) s = file.absolutePath;
                }
            }
        }
        return s
    }

    /**
     * Only the Download button goes on to saveFile with the link; Cancel just dismisses the dialog
     * and nothing is queued.
     */
    fun askForDownload(url: String) {
        val builder1 = AlertDialog.Builder(this)

        builder1.setMessage(resources.getString(R.string.sure_to_download))
            .setPositiveButton("Download") { dialog, id -> saveFile(url) }
        builder1.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        alertDialog = builder1.create()
        // The dialog's window animation is set from a style resource before it is shown.
        alertDialog!!.getWindow()!!.getAttributes().windowAnimations = R.style.Theme_AppCompat_Light_Dialog_Alert
        alertDialog!!.show()
    }

    /**
     * Network status is checked first; without a connection, only a snackbar is shown and no
     * request is built. The progress views are made visible before the request is queued.
     */
    fun saveFile(finalUrl: String) {
        if (NetworkDetector.checkNetworkStatus(this)) {
            lineProgress.visibility = View.VISIBLE
            statusMBTV.visibility = View.VISIBLE
            val uri: Uri = Uri.parse(finalUrl)
            // The file is named title + ".pdf" inside pdfFilesDir, which is the same pattern
            // downloadedFile() searches for. If either side changes, a finished download is no
            // longer found.
            val destinationUri: Uri = Uri.parse(pdfFilesDir.toString() + "/" + fatwa!!.mTitleNames + ".pdf")
            // The request carries the title as its download context, low priority, and the shared
            // retry policy and status listener.
            val downloadRequest: DownloadRequest = DownloadRequest(uri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
                .setRetryPolicy(retryPolicy).setDownloadContext(fatwa!!.mTitleNames)
                .setStatusListener(myDownloadStatusListener)

            // A new request is queued only when the current downloadId1 is not found, that is no
            // download of it is pending or running. For any other status, the request built above
            // is dropped and downloadId1 stays unchanged, so repeated taps do not queue a second
            // download of the same id.
            if (downloadManager!!.query(downloadId1) == ThinDownloadManager.STATUS_NOT_FOUND) {
                // The id returned by add is the one the listener compares each callback against.
                downloadId1 = downloadManager!!.add(downloadRequest)
            }
        } else {
            showSnackbar(resources.getString(R.string.no_internet))
        }
    }

    /** Tracks progress, completion and failure of the PDF download and updates the UI. */
    inner class MyDownloadDownloadStatusListenerV1 : DownloadStatusListenerV1 {
        /**
         * The folder is scanned again instead of using the destination path, so savedFile is found
         * by the same rule as in onCreate; the button then switches to Open and the progress views
         * are hidden.
         */
        override fun onDownloadComplete(request: DownloadRequest) {
            if (request.downloadId == downloadId1) {
                savedFile = downloadedFile()
                downloadBTN.text = resources.getString(R.string.open)
                downloadBTN.setBackgroundColor(resources.getColor(R.color.holo_blue_dark))
                lineProgress.visibility = View.GONE
                statusMBTV.visibility = View.GONE
            }
        }

        /**
         * On failure the folder is scanned again, the button returns to the offline label, and the
         * bar and status text are reset and hidden.
         */
        override fun onDownloadFailed(request: DownloadRequest, errorCode: Int, errorMessage: String) {
            if (request.downloadId == downloadId1) {
                savedFile = downloadedFile()
                downloadBTN.text = resources.getString(R.string.offline)
                lineProgress.setProgress(0)
                statusMBTV.text = resources.getString(R.string.no_mb)
                lineProgress.visibility = View.GONE
                statusMBTV.visibility = View.GONE
            }
        }

        /**
         * progress is a percentage, and it drives both the bar and the byte text.
         */
        override fun onProgress(request: DownloadRequest, totalBytes: Long, downloadedBytes: Long, progress: Int) {
            if (request.downloadId == downloadId1) {
                lineProgress.setProgress(progress)
                statusMBTV.text = getBytesDownloaded(progress, totalBytes)
            }
            lineProgress.visibility = View.VISIBLE
            statusMBTV.visibility = View.VISIBLE
        }
    }

    fun showSnackbar(msg: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Turns a percentage and a total size into "done/total" text using decimal units: MB from
     * 1,000,000 bytes, Kb from 1,000 bytes, and raw bytes below that. For example, progress 50
     * with totalBytes 3,000,000 gives bytesCompleted 1,500,000 and "1.5/3.0MB", while progress 20
     * of 500 bytes gives "100/500". String.format uses the default locale, so the decimal
     * separator can differ by device.
     */
    private fun getBytesDownloaded(progress: Int, totalBytes: Long): String {
        //Greater than 1 MB
        val bytesCompleted: Long = progress * totalBytes / 100
        var s = ""
        if (totalBytes >= 1000000) {
            s = "" + String.format("%.1f", bytesCompleted / 1000000f) + "/" + String.format("%.1f", totalBytes / 1000000f) + "MB"
            return s
        }
        if (totalBytes >= 1000) {
            s = "" + String.format("%.1f", bytesCompleted / 1000f) + "/" + String.format("%.1f", totalBytes / 1000f) + "Kb"
            return s
        } else {
            s = "" + bytesCompleted + "/" + totalBytes
        }
        return s
    }

    /**
     * Path of the saved PDF, or "" when there is none; it is written in onCreate and by the
     * listener, and read by the download button.
     */
    var savedFile: String = ""
    /**
     * The ad is requested again on every resume, not only on first start.
     */
    override fun onResume() {
        super.onResume()
        refreshAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips this if the manager was never created.
        downloadManager?.release()
    }

    /**
     * Builds an AdLoader for the native ad unit id from resources. When an ad loads, the layout is
     * inflated, filled by populateNativeAdView and placed in fl_adplaceholder.
     */
    private fun refreshAd() {

        val builder1 = AdLoader.Builder(this, getString(R.string.native_ad))
        builder1.forNativeAd(NativeAd.OnNativeAdLoadedListener { unifiedNativeAd ->
            // Show the ad.
            val frameLayout: FrameLayout = findViewById(R.id.fl_adplaceholder)
            val inflater = frameLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val adView = inflater.inflate(R.layout.ad_unified_info, null) as NativeAdView
            populateNativeAdView(unifiedNativeAd, adView)
            // Clearing the placeholder first means a reload on resume replaces the earlier ad
            // instead of stacking a second one.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)

        }

        )
        // Neither callback adds any behaviour, so a failed load leaves the placeholder as it was.
        val adLoader = builder1.withAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()

            }

            override fun onAdFailedToLoad(adError: LoadAdError) {

            }
        }).build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Registers each asset view with the NativeAdView so the SDK knows which view shows which
     * asset, then fills the headline and checks each optional asset, hiding its view when the
     * asset is null.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).setText(nativeAd.headline)
        // The remaining assets may be missing, so check each before displaying it.
        if (nativeAd.body == null) {
            // Body and call-to-action are hidden with INVISIBLE, which keeps their space in the
            // layout, while the other assets below use GONE.
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(nativeAd.callToAction)
        }
        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.GONE
        } else {
            adView.priceView?.visibility = View.GONE
            (adView.priceView as TextView).setText(nativeAd.price)
        }
        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.GONE
        } else {
            adView.storeView?.visibility = View.GONE
            (adView.storeView as TextView).setText(nativeAd.store)
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.GONE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.GONE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).setText(nativeAd.advertiser)
            adView.advertiserView?.visibility = View.GONE
        }
    }
}
