/*
 * Runs the app's main screen: it fetches a list of fatwa volumes as JSON rows through Retrofit,
 * caches it with TinyDB, and shows it in a one-column RecyclerView, falling back to the cached
 * copy when no network is reported. The list mFatwaDTO is shared by the adapter, the parser and
 * the tap handler, so any change to the list shows up in the other two. A tap on a row goes to a
 * web page, to MoreBooksActivity or to AskToReadActivity, depending on the row's fourth field. The
 * drawer handles navigation, native ads reload on every resume, and Back opens an exit dialog
 * whose more-apps grid is filled first from cache and then from a second request. Destroying the
 * activity, other than for a configuration change, ends the process.
 */
package com.valdalor.fatawarazwiya

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valdalor.fatawarazwiya.adapters.MainActivityAdapter
import com.valdalor.fatawarazwiya.beans.FatwaDTO
import com.valdalor.fatawarazwiya.beans.GSMoreApp
import com.valdalor.fatawarazwiya.service.ApiInterface
import com.valdalor.fatawarazwiya.utils.AppConstants
import com.valdalor.fatawarazwiya.utils.NetworkDetector
import com.valdalor.fatawarazwiya.utils.RecyclerItemClickListener
import com.valdalor.fatawarazwiya.utils.TinyDB
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject

import kotlin.system.exitProcess

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the fatwa rows. It starts hidden and is shown once loadList or the fetch callback has
     * data.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Loading and error text. The fade animations below keep it pulsing while it is visible.
     */
    private lateinit var dialogTV: TextView
    /**
     * Backing list for the main adapter. loadList may replace it with the cached list, and
     * parseJSONAndPrepareList appends fetched rows to it.
     */
    lateinit var mFatwaDTO:ArrayList<FatwaDTO>
    /**
     * Store for two cached lists: "Fatwa" for the main rows and "AppLOGO" for the more-apps
     * entries.
     */
    lateinit var tinydb: TinyDB
    private lateinit var animationFadeIn: Animation
    private lateinit var animationFadeOut: Animation
    /**
     * Kept as a field so that the OK button's lambda in showAboutBookDialog can dismiss the dialog
     * that is created after the lambda.
     */
    private lateinit var alert: AlertDialog
    /**
     * These four fields are set only by exitDialog. parseJSONAndPrepareListMoreApps reads
     * arrayMoreApps and recyclerViewMoreApp, so it depends on exitDialog having run first; its
     * only caller path starts there.
     */
    private lateinit var recyclerViewMoreApp: RecyclerView
    private lateinit var LLapp:RelativeLayout
    private lateinit var arrayMoreApps:ArrayList<GSMoreApp>
    private lateinit var adapter: RecyclerView.Adapter<*>

    /**
     * Setup order matters here: the toolbar is set before the drawer toggle uses it, and the views
     * that loadList touches are looked up before loadList runs. The adapter is attached after
     * loadList so that it gets whichever list loadList left in mFatwaDTO.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)


        // Initializes the ads SDK before onResume issues the first native-ad requests.
        MobileAds.initialize(this@MainActivity)

        tinydb = TinyDB(this)

        // Asks for storage permission at startup. Row taps check for it again and ask once more if
        // it is still missing.
        askForPermission()


        // Starts as an empty list. On the network path the adapter first shows nothing, and the
        // fetch callback fills this list later.
        mFatwaDTO = ArrayList()

        dialogTV = findViewById(R.id.dialogTV)
        dialogTV.visibility = View.VISIBLE

        // Two opposite fades. Their shared listener, set just below, chains them so that each end
        // starts the other.
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        // Keep the loading text pulsing while the list is fetched
        animationFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The same listener serves both animations: each one's end starts the other.
                if (animation === animationFadeIn) {
                    dialogTV.startAnimation(animationFadeOut)
                } else {
                    dialogTV.startAnimation(animationFadeIn)
                }
            }
        }.also { animationFadeOut.setAnimationListener(it) })

        // loadList toggles both dialogTV and recyclerView, so both must be looked up before it is
        // called. The list stays hidden until data is ready.
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.visibility = View.GONE

        // Either reads the cache at once (offline) or starts an asynchronous fetch. Offline,
        // mFatwaDTO is reassigned here, so the adapter created below must come after this call to
        // see the cached rows.
        loadList()
        // A single-span grid lays the rows out as one column.
        val manager = GridLayoutManager(this@MainActivity, 1)
        recyclerView.setLayoutManager(manager)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // The adapter holds this list instance. Later appends to mFatwaDTO only show after a
        // notify or a new adapter.
        recyclerView.setAdapter(MainActivityAdapter(mFatwaDTO,this@MainActivity))

        // The position comes from the touch helper and indexes mFatwaDTO directly, so it assumes
        // the adapter shows that same list in the same order.
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this@MainActivity) { view, position ->
            if (hasStoragePermissions()) {
                // Marker "ADD": this row's Urdu-title field holds a link, which opens in any app
                // that handles ACTION_VIEW for that URI.
                if (mFatwaDTO[position].mPDFUrls == "ADD"){
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(mFatwaDTO[position].mUrduTitles)
                    startActivity(browserIntent)
                }else
                    if (mFatwaDTO[position].mPDFUrls == "N/A"){
                        val intent = Intent(this@MainActivity, MoreBooksActivity::class.java)
                        startActivity(intent)
                    }else{
                        val intent = Intent(this@MainActivity, AskToReadActivity::class.java)
                        // The receiving activity reads the row back under the key "OBJECT".
                        intent.putExtra("OBJECT", mFatwaDTO[position])
                        startActivity(intent)
                }
            } else {
                // Without the permission the tap does nothing but ask again. The user has to tap
                // once more after granting it.
                askForPermission()
            }
        })

        // Ties the toolbar's navigation icon to the drawer. syncState puts the icon in line with
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        // Menu selections are routed to onNavigationItemSelected on this activity.
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)



    }

    /**
     * Chooses the data source by network state. On the network path the list fills later in
     * getFatwa's callback. Offline, the cached "Fatwa" list replaces mFatwaDTO, the list is shown
     * at once, and a no-internet toast appears.
     */
    fun loadList() {
        if (NetworkDetector.checkNetworkStatus(this@MainActivity)) {
            getFatwa()
        } else {
            mFatwaDTO = tinydb.getFatwaListObject("Fatwa",FatwaDTO::class.java)
            dialogTV.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            Toast.makeText(this@MainActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Builds a Retrofit client on each call and enqueues one request for the fatwa list. The
     * argument is the four serverKey parts of AppConstants joined in order. Retrofit on Android
     * runs these callbacks on the main thread, which is why they can touch views directly.
     */
    fun getFatwa() {

        val retrofit = Retrofit.Builder()
            .baseUrl(AppConstants.fullURLFatwa)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiInterface = retrofit.create(ApiInterface::class.java)
        val fatwaList: Call<JsonObject> = apiInterface.getFatwaList(AppConstants.serverKey1+AppConstants.serverKey2+AppConstants.serverKey3+AppConstants.serverKey4)

        // Shows the loading text and starts the pulse. The chained listener keeps it going until
        // onResponse clears it or onFailure restarts it with the error text.
        dialogTV.visibility = View.VISIBLE
        dialogTV.startAnimation(animationFadeIn)

        fatwaList.enqueue(object : Callback<JsonObject> {
           override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {

                // An error status has no body: it is shown like a failed request.
                val resultJson = response.body()?.asJsonObject ?: return onFailure(call, HttpException(response))

                // Parses before the list is revealed, so the list first appears already populated.
                // Parse errors are caught inside and only show a toast, and the list is still made
                // visible.
                parseJSONAndPrepareList(resultJson)
                dialogTV.clearAnimation()
                dialogTV.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE

            }
            // Covers network errors and, through onResponse, bodiless replies. The list stays
            // hidden and the error text keeps pulsing, and nothing retries the request.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                dialogTV.visibility = View.VISIBLE
                dialogTV.text = resources.getString(R.string.error)
                dialogTV.startAnimation(animationFadeIn)
                Toast.makeText(
                    applicationContext,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Same steps, ad unit and placeholder as refreshAd, so each call replaces whatever ad
     * fl_adplaceholder holds with the newest one loaded.
     */
    private fun refreshDrawerAd() {
        val builder = AdLoader.Builder(this@MainActivity, getString(R.string.native_ad))
        // Runs when a native ad arrives. It inflates a fresh ad layout, fills it, and swaps it in
        // as the placeholder's only child.
        builder.forNativeAd { nativeAd ->
            val frameLayout = findViewById<FrameLayout>(R.id.fl_adplaceholder)
            val adView: NativeAdView = (frameLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.ad_unified_info, null) as NativeAdView
            populateNativeAdView(nativeAd, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
        // Both callbacks do nothing of their own. After a failed load, the placeholder keeps its
        // previous content, or stays empty.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }).build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Requests one native ad and, when it arrives, puts it into fl_adplaceholder in place of any
     * earlier ad. It runs from onResume, so the ad changes each time the activity comes back to
     * the foreground.
     */
    private fun refreshAd() {
        val builder = AdLoader.Builder(this@MainActivity, getString(R.string.native_ad))
        builder.forNativeAd { nativeAd ->
            val frameLayout = findViewById<FrameLayout>(R.id.fl_adplaceholder)
            val adView: NativeAdView = (frameLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.ad_unified_info, null) as NativeAdView
            populateNativeAdView(nativeAd, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }).build()
        adLoader.loadAd(AdManagerAdRequest.Builder().build())
    }


    /**
     * Registers each asset view with the NativeAdView so the SDK can attribute impressions and
     * clicks, then copies the ad's fields into them. The casts require the ad_unified_info layout
     * to use a TextView, Button, ImageView and RatingBar for those ids.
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
        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing body or call-to-action hides its view with INVISIBLE, which keeps its space in
        // the layout. A missing icon uses GONE, which collapses it.
        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = (nativeAd.callToAction)
        }
        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon?.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.GONE
        } else {
            adView.priceView?.visibility = View.GONE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.GONE
        } else {
            adView.storeView?.visibility = View.GONE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.GONE
        } else {
            (adView.starRatingView as RatingBar)
                .rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.GONE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.GONE
        }
    }



    /**
     * Requests code 111, the code that onRequestPermissionsResult matches. It does nothing when
     * the permission is already held.
     */
    private fun askForPermission() {
        if (!hasStoragePermissions()) {
            EasyPermissions.requestPermissions(
                this,
                resources.getString(R.string.storage_permission),
                111,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * The only permission this screen checks. Row taps require it before they open anything.
     */
    private fun hasStoragePermissions(): Boolean {
        return EasyPermissions.hasPermissions(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Forwards only request code 111, the one askForPermission uses. Results for other codes go to
     * the superclass alone.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            111 -> {
                // EasyPermissions handles the request result.
                EasyPermissions.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )
            }
        }
    }

    /**
     * Every path returns true, so the tapped item is always shown as selected. Branches without
     * their own return fall through to the shared drawer close at the end.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }

            // Opens the more-apps page in an external app. The title reset below puts the
            // activity's own title back in the action bar.
            R.id.more_apps -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(AppConstants.moreAppsUrl)
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
                return true
            }

            // Shows the about dialog first, then closes the drawer behind it.
            R.id.nav_info -> {
                showAboutBookDialog()
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
                return true
            }
            R.id.nav_policy -> {
                val intent = Intent(this, PolicyActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_rate_us -> {
                val uri = Uri.parse("market://details?id=$packageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }

            // Shares a plain-text store link. The chooser appears on every share rather than
            // letting a default app take it silently.
            R.id.nav_share -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                val shareText = "https://play.google.com/store/apps/details?id=" + packageName
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "hey! Plz Download this Islamic Application for free \n $shareText"
                )
                startActivity(Intent.createChooser(shareIntent, "Share via"))
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }

            // ACTION_SENDTO with a mailto URI limits the choices to email apps, with the subject
            // and body filled in.
            R.id.email -> {
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@apps.example", null
                    )
                )
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "I have suggestion for Fatawa-e-Razviya App"
                )
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Your Query..")
                startActivity(Intent.createChooser(emailIntent, "Send email..."))
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                supportActionBar!!.title = title
                return true
            }

        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Builds a dialog from dialog_layout_fragment with a fixed title and message, both drawn in
     * the asset font fonts/pdms.ttf. The dialog is not cancelable, so only OK closes it.
     */
    private fun showAboutBookDialog() {
        val message = "\u0641\u062a\u0627\u0648\u06cc\u0670 \u0631\u0636\u0648\u06cc\u06c1 \u0641\u0642\u06c1 \u062d\u0646\u0641\u06cc \u06a9\u06d2 \u0645\u0637\u0627\u0628\u0642 \u0627\u062d\u0645\u062f \u0631\u0636\u0627 \u062e\u0627\u0646 \u06a9\u06d2 \u062c\u0627\u0631\u06cc \u06a9\u0631\u062f\u06c1 \u06c1\u0632\u0627\u0631\u0648\u06ba \u0641\u062a\u0627\u0648\u06cc \u062c\u0627\u062a \u06a9\u0627 \u0645\u062c\u0645\u0648\u0639\u06c1 \u06c1\u06d2\u060c \u0627\u0633 \u0639\u0644\u0645\u06cc \u0630\u062e\u06cc\u0631\u06d2 \u06a9\u0648 \u0641\u0642\u06c1 \u062d\u0646\u0641\u06cc \u06a9\u0627 \u0627\u0646\u0633\u0627\u0626\u06cc\u06a9\u0644\u0648\u067e\u06cc\u0688\u06cc\u0627 \u06a9\u06c1\u0627 \u062c\u0627\u062a\u0627 \u06c1\u06d2\u06d4 \u0627\u0633 \u06a9\u0627 \u067e\u0648\u0631\u0627 \u0646\u0627\u0645 \u0627\u0644\u0639\u0637\u0627\u06cc\u0627 \u0627\u0644\u0646\u0628\u0648\u06cc\u06c1 \u0641\u06cc \u0627\u0644\u0641\u062a\u0627\u0648\u06cc \u0627\u0644\u0631\u0636\u0648\u06cc\u06c1 \u06c1\u06d2 \u062c\u0633\u06d2 \u0645\u062e\u062a\u0635\u0631 \u0637\u0648\u0631 \u067e\u0631 \u0641\u062a\u0627\u0648\u06cc\u0670 \u0631\u0636\u0648\u06cc\u06c1 \u06a9\u06c1\u0627 \u062c\u0627\u062a\u0627 \u06c1\u06d2\u06d4 \u062a\u062e\u0631\u06cc\u062c \u0634\u062f\u06c1 \u062a\u06cc\u0646\u062a\u06cc\u0633 \u062c\u0644\u062f\u0648\u06ba \u062c\u0646 \u0645\u06cc\u06ba \u06a9\u0644 6847 \u0633\u0648\u0627\u0644\u0627\u062a \u06a9\u06d2 \u062c\u0648\u0627\u0628\u0627\u062a \u06c1\u06cc\u06ba \u0627\u0648\u0631 \u0627\u062d\u0645\u062f \u0631\u0636\u0627 \u062e\u0627\u0646 \u06a9\u06d2 206 \u0631\u0633\u0627\u0626\u0644 \u0628\u06be\u06cc \u0627\u0633 \u0645\u06cc\u06ba \u0634\u0627\u0645\u0644 \u06c1\u06cc\u06ba\u06d4 \u0627\u0645\u0627\u0645 \u0627\u062d\u0645\u062f \u0631\u0636\u0627 \u062e\u0627\u0646 (14 \u062c\u0648\u0646 1856\u0621 \u2013 28 \u0627\u06a9\u062a\u0648\u0628\u0631 1921\u0621) \u0628\u06cc\u0633\u0648\u06cc\u06ba \u0635\u062f\u06cc \u0639\u06cc\u0633\u0648\u06cc \u06a9\u06d2 \u0645\u062c\u062f\u062f\u060c \u0646\u0627\u0645\u0648\u0631 \u062d\u0646\u0641\u06cc \u0641\u0642\u06cc\u06c1\u06c1\u060c \u0645\u062d\u062f\u062b\u060c \u0627\u0635\u0648\u0644\u06cc\u060c \u0646\u0639\u062a \u06af\u0648 \u0634\u0627\u0639\u0631\u060c \u0639\u0644\u0648\u0645 \u0646\u0642\u0644\u06cc\u06c1 \u0648\u0639\u0642\u0644\u06cc\u06c1 \u06a9\u06d2 \u0645\u0627\u06c1\u0631\u060c \u0633\u0644\u0633\u0644\u06c1 \u0642\u0627\u062f\u0631\u06cc\u06c1 \u06a9\u06d2 \u0634\u06cc\u062e\u060c \u0639\u0631\u0628\u06cc\u060c \u0641\u0627\u0631\u0633\u06cc \u0627\u0648\u0631 \u0627\u0631\u062f\u0648 \u06a9\u06cc \u06a9\u062b\u06cc\u0631 \u06a9\u062a\u0627\u0628\u0648\u06ba \u06a9\u06d2 \u0645\u0635\u0646\u0641[5] \u062c\u0646 \u0645\u06cc\u06ba \u0645\u0634\u06c1\u0648\u0631 \u062a\u0631\u062c\u0645\u06c1 \u0642\u0631\u0622\u0646 \u06a9\u0646\u0632\u0627\u0644\u0627\u06cc\u0645\u0627\u0646\u060c \u0641\u062a\u0627\u0648\u06cc \u06a9\u0627 \u0645\u062c\u0645\u0648\u0639\u06c1 \u0641\u062a\u0627\u0648\u06cc\u0670 \u0631\u0636\u0648\u06cc\u06c1 \u0627\u0648\u0631 \u0646\u0639\u062a\u06cc\u06c1 \u062f\u06cc\u0648\u0627\u0646 \u062d\u062f\u0627\u0626\u0642 \u0628\u062e\u0634\u0634 \u0645\u0634\u06c1\u0648\u0631 \u06c1\u06cc\u06ba\u06d4 \u0627\u062d\u0645\u062f \u0631\u0636\u0627 \u062e\u0627\u0646 \u0646\u06d2 \u0634\u062f\u062a \u0633\u06d2 \u062a\u0642\u0644\u06cc\u062f \u0627\u0648\u0631 \u062d\u0646\u0641\u06cc\u062a \u06a9\u0627 \u062f\u0641\u0627\u0639 \u06a9\u06cc\u0627 \u0633\u0644\u0633\u0644\u06c2 \u062d\u062f\u06cc\u062b \u0645\u06cc\u06ba \u0634\u0627\u06c1 \u0648\u0644\u06cc \u0627\u0644\u0644\u06c1 \u0627\u0648\u0631 \u0639\u0628\u062f \u0627\u0644\u062d\u0642 \u0645\u062d\u062f\u062b \u062f\u06c1\u0644\u0648\u06cc \u0633\u06d2 \u0627\u0633\u062a\u0641\u0627\u062f\u06c1 \u06a9\u06cc\u0627 \u0627\u0648\u0631 \u0641\u0642\u06c1 \u0645\u06cc\u06ba \u0633\u0646\u062f \u0627\u062c\u0627\u0632\u062a \u0634\u06cc\u062e \u0639\u0628\u062f \u0627\u0644\u0631\u062d\u0645\u0646 \u062d\u0646\u0642\u06cc \u0645\u06a9\u06cc \u0633\u06d2 \u062d\u0627\u0635\u0644 \u06a9\u06cc\u060c \u062c\u0646 \u06a9\u0627 \u0633\u0644\u0633\u0644\u06c1 \u0639\u0628\u062f \u0627\u0644\u0644\u06c1 \u0628\u0646 \u0645\u0633\u0639\u0648\u062f \u062a\u06a9 \u067e\u06c1\u0646\u0686\u062a\u0627 \u06c1\u06d2\u06d4[6] \u0627\u062d\u0645\u062f \u0631\u0636\u0627 \u062e\u0627\u0646 \u0646\u06d2 \u062f\u0648 \u0642\u0648\u0645\u06cc \u0646\u0638\u0631\u06cc\u06c1 \u06a9\u0627 \u067e\u0631\u0686\u0627\u0631 \u06a9\u06cc\u0627 \u0627\u0648\u0631 \u06a9\u0633\u06cc \u0628\u06be\u06cc \u0633\u0637\u062d \u067e\u0631 \u06c1\u0646\u062f\u0648 \u0645\u0633\u0644\u0645 \u0627\u062a\u062d\u0627\u062f \u06a9\u0648 \u0631\u062f \u06a9\u06cc\u0627\u060c \u062a\u062d\u0631\u06cc\u06a9 \u062a\u0631\u06a9 \u0645\u0648\u0627\u0644\u0627\u062a \u0627\u0648\u0631 \u062a\u062d\u0631\u06cc\u06a9 \u062e\u0644\u0627\u0641\u062a \u0645\u06cc\u06ba \u0645\u0633\u0644\u0645\u0627\u0646\u0648\u06ba \u06a9\u0648 \u0645\u062a\u0646\u0628\u06c1 \u06a9\u06cc\u0627 \u06a9\u06c1 \u0627\u0646 \u062a\u062d\u0631\u06cc\u06a9\u0648\u06ba \u0645\u06cc\u06ba \u0645\u0633\u0644\u0645 \u06c1\u0646\u062f\u0648 \u0627\u062a\u062d\u0627\u062f \u06a9\u0627 \u0646\u0639\u0631\u06c1 \u0644\u06af\u0627\u06cc\u0627 \u062c\u0627 \u0631\u06c1\u0627 \u06c1\u06d2 \u062c\u0648 \u0634\u0631\u0639 \u062d\u06cc\u062b\u06cc\u062a \u0633\u06d2 \u0646\u0627\u062c\u0627\u0626\u0632 \u06c1\u06d2\u06d4[7] \u0639\u0648\u0631\u062a\u0648\u06ba \u06a9\u06cc \u0636\u0631\u0648\u0631\u06cc \u062f\u06cc\u0646\u06cc \u062a\u0639\u0644\u06cc\u0645 \u06a9\u06cc \u0633\u062e\u062a\u06cc \u0633\u06d2 \u062a\u0644\u0642\u06cc\u0646 \u06a9\u06cc\u060c[8] \u0639\u0648\u0631\u062a\u0648\u06ba \u06a9\u06d2 \u0632\u06cc\u0627\u0631\u062a \u0642\u0628\u0648\u0631 \u06a9\u06d2 \u0644\u06cc\u06d2 \u06af\u06be\u0631 \u0633\u06d2 \u0646\u06a9\u0644\u0646\u06d2 \u06a9\u06d2 \u0645\u0633\u0626\u0644\u06d2 \u067e\u0631 \u0645\u0645\u0627\u0646\u0639\u062a \u06a9\u0627 \u0641\u062a\u0648\u06cc \u062f\u06cc\u0627\u06d4"
        val inflater = LayoutInflater.from(this@MainActivity)
        val view: View = inflater.inflate(R.layout.dialog_layout_fragment, null)
        val messageTV = view.findViewById<TextView>(R.id.textView)
        val titleTV = view.findViewById<TextView>(R.id.textViewTitle)
        titleTV.text = "\u0641\u062a\u0627\u0648\u06cc \u0631\u0636\u0648\u06cc\u06c1 || Fatawa-e-Razaviya"
        messageTV.text = message
        // Loads the font from assets on each call. A missing file would make createFromAsset throw
        // before the dialog appears.
        val tf = Typeface.createFromAsset(assets, "fonts/pdms.ttf")
        messageTV.typeface = tf
        titleTV.typeface = tf
        val alertDialogBuilder = AlertDialog.Builder(this@MainActivity)
        alertDialogBuilder.setView(view)
        alertDialogBuilder.setCancelable(false)
        // The lambda reads alert only when clicked. By then the assignment below has run, so the
        // lateinit field is set.
        alertDialogBuilder.setPositiveButton(
            "Ok"
        ) { _, _ -> alert.dismiss() }
        alert = alertDialogBuilder.create()
        alert.show()
    }

    /**
     * Reloads both ads on each resume. Each load replaces the placeholder's content when it
     * arrives.
     */
    override fun onResume() {
        super.onResume()

        refreshAd()
        refreshDrawerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every destroy of this activity, except one that recreates it for a configuration change,
        // ends the process with status 0. Other activities and any pending network or ad callbacks
        // go with it.
        if (!isChangingConfigurations) exitProcess(0)
    }

    /**
     * Starts SplashActivity and then the home screen, so the launcher ends up in front. The
     * activity then finishes, which leads to onDestroy and the process exit there.
     */
    fun goToHome() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        // CLEAR_TOP is set only on the home intent, not on the splash intent started just before
        // it.
        startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(Intent(applicationContext, SplashActivity::class.java))
        startActivity(startMain)
        super.onBackPressed()
        finish()
    }

    /**
     * Builds the exit dialog with the framework AlertDialog. Its more-apps grid shows the cached
     * "AppLOGO" list at once and refreshes when loadMoreApps returns.
     */
    internal fun exitDialog() {
        val rectangle = Rect()
        val window: Window = this@MainActivity.window
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        val alertDialogBuilder: android.app.AlertDialog.Builder =
            android.app.AlertDialog.Builder(this@MainActivity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_layout, null)
        alertDialogBuilder.setView(dialogView)
        val exit = dialogView.findViewById<TextView>(R.id.txtexit)
        val rate = dialogView.findViewById<TextView>(R.id.txtrate)
        val cancel = dialogView.findViewById<TextView>(R.id.txtcancel)
        // Reassigned on every call, so a late response from an earlier dialog updates the grid of
        // the newest one.
        recyclerViewMoreApp = dialogView.findViewById(R.id.recyclerViewMoreApp)
        LLapp = dialogView.findViewById(R.id.LLapp)
        recyclerViewMoreApp.visibility = View.VISIBLE
        recyclerViewMoreApp.setHasFixedSize(true)
        // Three columns of more-apps icons.
        recyclerViewMoreApp.layoutManager = GridLayoutManager(applicationContext, 3)
        arrayMoreApps = tinydb.getMoreAppsListObject("AppLOGO",GSMoreApp::class.java)
        // DataAdapter keeps this same list instance, so parseJSONAndPrepareListMoreApps can clear
        // and refill it and then notify in place.
        adapter = DataAdapter(arrayMoreApps)
        recyclerViewMoreApp.adapter = adapter
        recyclerViewMoreApp.adapter!!.notifyDataSetChanged()
        // Starts the network refresh before the dialog is shown. When offline, only a toast
        // appears and the cached entries stay.
        loadMoreApps()
        val dialog = alertDialogBuilder.create()
        // Exit dismisses first, then goToHome ends the process by way of onDestroy.
        exit.setOnClickListener { dialog.dismiss(); goToHome() }
        // Same store-then-web fallback as the drawer's rate item, after the dialog is closed.
        rate.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + packageName)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * Enqueues the more-apps request with the same joined key as getFatwa. On success it rebuilds
     * the exit dialog's list; a bodiless reply falls through to onFailure and its toast.
     */
    private fun getMoreApps() {
        val retrofit = Retrofit.Builder()
            .baseUrl(AppConstants.fullURLMoreApps)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val moreAppsList: Call<JsonObject> =
            apiInterface.getMoreApps(AppConstants.serverKey1 + AppConstants.serverKey2 + AppConstants.serverKey3 + AppConstants.serverKey4)
        moreAppsList.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                val resultJson = response.body()?.asJsonObject ?: return onFailure(call, HttpException(response))
                parseJSONAndPrepareListMoreApps(resultJson)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(
                    applicationContext,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
    /**
     * Only reached from exitDialog, which ensures the fields that the parser needs are already
     * set.
     */
    private fun loadMoreApps() {
        if (NetworkDetector.checkNetworkStatus(this@MainActivity)) {
            getMoreApps()
        } else {
            Toast.makeText(this@MainActivity,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebuilds arrayMoreApps from the "values" rows, saves it under "AppLOGO" and refreshes the
     * grid. Both branches produce the same list; the first one only clears the old entries first.
     */
    private fun parseJSONAndPrepareListMoreApps(response: JsonObject) {
        try {
            // A missing "values" key gives null here. The size call then throws, and the catch
            // shows the error toast without touching the list.
            val rows = response.getAsJsonArray("values")
            val size: Int
            if (arrayMoreApps.size != 0) {
                arrayMoreApps.clear()
                size = rows.size()
                if (size > 0) {
                    var i = 0
                    do {
                        // Row entries are passed to GSMoreApp in the order 1, 0, 2. Rows with
                        // fewer than three entries throw and end the loop early.
                        arrayMoreApps.add(
                            GSMoreApp(
                                rows[i].asJsonArray[1].asString,
                                rows[i].asJsonArray[0].asString,
                                rows[i].asJsonArray[2].asString
                            )
                        )
                        i++
                    } while (i < size)
                }
                // Runs only if every row parsed, so a failed parse leaves the saved copy as it
                // was.
                tinydb.putMoreAppsListObject("AppLOGO",arrayMoreApps)
            } else {
                size = rows.size()
                if (size > 0) {
                    var i = 0
                    do {
                        arrayMoreApps.add(
                            GSMoreApp(
                                rows[i].asJsonArray[1].asString,
                                rows[i].asJsonArray[0].asString,
                                rows[i].asJsonArray[2].asString
                            )
                        )
                        i++
                    } while (i < size)
                }

                tinydb.putMoreAppsListObject("AppLOGO",arrayMoreApps)
            }
            // The grid's adapter holds arrayMoreApps, so this notify shows the rebuilt list.
            recyclerViewMoreApp.adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            Toast.makeText(this@MainActivity,resources.getString(R.string.error),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Appends every fetched row to mFatwaDTO without clearing it, saves the list under "Fatwa",
     * and installs a new adapter on it. If row 3 is malformed, rows 0 to 2 stay appended, but the
     * save and the adapter swap are skipped and only the error toast appears.
     */
    private fun parseJSONAndPrepareList(response: JsonObject) {

        try {

            val rows = response.getAsJsonArray("values")
            val size = rows.size()

            // The size check keeps the do-while from reading row 0 of an empty array. Example:
            // with size 2, indexes 0 and 1 are read and the loop stops when i reaches 2.
            if (size > 0) {
                var i = 0
                do {
                    // Each row of "values" is an array with at least four strings. Index 0 is the
                    // thumbnail link, 1 the Urdu title, 2 the English title, and 3 the PDF URL or
                    // one of the "ADD" / "N/A" markers checked on tap.
                    val mTitleImgUrls = rows[i].asJsonArray[0].asString
                    val mUrduTitles = rows[i].asJsonArray[1].asString
                    val mEnglishTitle = rows[i].asJsonArray[2].asString
                    val mPDFUrls = rows[i].asJsonArray[3].asString
                    mFatwaDTO.add(FatwaDTO(mTitleImgUrls,mUrduTitles,mEnglishTitle,mPDFUrls))
                    i++
                } while (i < size)
            }
            // This becomes the offline source that loadList reads back under the same key.
            tinydb.putFatwaListObject("Fatwa",mFatwaDTO)
            // A fresh adapter on the same list replaces the one set in onCreate. The notify that
            // follows it adds no further effect.
            recyclerView.adapter = MainActivityAdapter(mFatwaDTO,this@MainActivity)
            recyclerView.adapter!!.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            Toast.makeText(this@MainActivity,resources.getString(R.string.error),Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Back never finishes the activity directly. It closes an open drawer, or otherwise opens the
     * exit dialog, whose Exit button ends the app.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        else {
            exitDialog()
        }
    }


    /**
     * Inner, so that binding can reach applicationContext and the activity's startActivity. It
     * reads the list it was given, so changes to that list appear after a notify.
     */
    inner class DataAdapter(private val moreApps: ArrayList<GSMoreApp>) : RecyclerView.Adapter<DataAdapter.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.item_more_app_list_exit, viewGroup, false
                )
            )
        }

        /**
         * Binds each row's name and icon, and sets a click that opens the entry's url with
         * ACTION_VIEW. The listener is set on every bind, so a recycled row always opens its
         * current entry.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val moreApp = moreApps[position]
            viewHolder.txtAppName.text = moreApp.name
            // Glide loads the icon asynchronously, tied to the application context rather than the
            // dialog.
            Glide.with(applicationContext).load(moreApp.img).into(viewHolder.imgIcon)
            viewHolder.llClick.setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW
                )
                intent.data = Uri.parse(moreApp.url)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return moreApps.size
        }

        /**
         * Looks up the row's child views once per inflated row, so binding reuses them instead of
         * searching the tree each time.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgIcon: ImageView
            val txtAppName: TextView
            val txtCompanyName: TextView
            val txtSizeAndRate: TextView
            val llClick: LinearLayout

            init {
                imgIcon = view.findViewById(R.id.imgIcon)
                txtAppName = view.findViewById(R.id.txtAppName)
                txtCompanyName = view.findViewById(R.id.txtCompanyName)
                txtSizeAndRate = view.findViewById(R.id.txtSizeAndRate)
                llClick = view.findViewById(R.id.llClick)
            }
        }
    }
}
