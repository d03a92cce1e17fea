/*
 * Robolectric tests of MainActivity's navigation drawer, PolicyActivity, the exit dialog shown on
 * back, and the status texts of Contents. Each drawer test builds MainActivity against the shared
 * sheet server with storage granted. It then selects a menu item and inspects the next intent the
 * activity started, which is null when the item starts nothing. The exit-dialog tests follow the
 * dialog through back presses and its buttons. One test restarts the server with only the list
 * sheet to check the error toast for the other apps.
 */
package com.valdalor.fatawarazwiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.valdalor.fatawarazwiya.beans.Contents;
import com.valdalor.fatawarazwiya.beans.GSMoreApp;
import com.valdalor.fatawarazwiya.utils.AppConstants;
import com.valdalor.fatawarazwiya.utils.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12 and 15: the drawer, the policy screen, the exit dialog and the download status texts. */
public class DrawerTest extends AppTest {
    /**
     * The link expected from rate-us while no resolver check is on. WEB is the browser fallback
     * and also the end of the shared text.
     */
    private static final String MARKET = "market://details?id=com.valdalor.fatawarazwiya";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.valdalor.fatawarazwiya";
    private MainActivity main;

    /**
     * Calls the activity's drawer handler directly, without opening the drawer, and pops the next
     * recorded started intent, or null if none is queued.
     */
    private Intent select(int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * serverUp reuses a server that is already listening. Storage is granted before setup, as at a
     * normal start after the splash.
     */
    private void openMain() throws Exception {
        serverUp();
        grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachDrawerItemDoesItsJob() throws Exception {
        openMain();
        // Home starts nothing. nav_info below shows a dialog instead of starting an activity.
        assertNull(select(R.id.nav_home));
        assertEquals(AppConstants.moreAppsUrl, select(R.id.more_apps).getDataString());
        assertEquals(PolicyActivity.class.getName(), select(R.id.nav_policy).getComponent().getClassName());
        // Without checkActivities, Robolectric records the market intent even though no installed
        // app resolves it.
        assertEquals(MARKET, select(R.id.nav_rate_us).getDataString());

        Intent share = select(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(WEB));

        Intent email = select(R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        assertNull(select(R.id.nav_info));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.textViewTitle)).getText().toString().endsWith("Fatawa-e-Razaviya"));
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button dismisses the about dialog, and waitFor runs the looper until it has
        // closed.
        waitFor(() -> !about.isShowing());
    }

    @Test
    public void rateUsFallsBackToTheWebLinkWithoutAMarketApp() throws Exception {
        openMain();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link has a resolver, and checkActivities makes starting an unresolved
        // intent fail. So the market link can't start, and the web link is what gets recorded.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        shadowOf(app()).checkActivities(true);
        assertEquals(WEB, select(R.id.nav_rate_us).getDataString());
    }

    @Test
    public void thePolicyScreenShowsItsPageAndUpClosesIt() throws Exception {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/policy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(new String(app().getAssets().open("policy.html").readAllBytes()).contains("Privacy Policy"));
        policy.onSupportNavigateUp();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenShowsTheExitDialogWithTheOtherApps() throws Exception {
        openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The first back press only closes the drawer, and no dialog has appeared yet.
        waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView apps = exit.findViewById(R.id.recyclerViewMoreApp);
        // The two rows come from the more-apps sheet, and the assertion after this checks that
        // they are also cached under AppLOGO.
        waitFor(() -> apps.getChildCount() == 2);
        assertEquals("Islamic Calendar", new TinyDB(app()).getMoreAppsListObject("AppLOGO", GSMoreApp.class).get(0).getName());
        apps.getChildAt(1).findViewById(R.id.llClick).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.valdalor.dailyduas",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Rate in the dialog opens the market link and dismisses the dialog.
        exit.findViewById(R.id.txtrate).performClick();
        assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(exit.isShowing());

        // A new back press shows the exit dialog again, and cancel only dismisses it.
        main.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.txtcancel).performClick();
        assertFalse(again.isShowing());

        main.onBackPressed();
        // Exit starts SplashActivity and then the home screen, and finishes MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtexit).performClick();
        // the last started first
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anErrorStatusForTheOtherAppsIsToldAndTheExitDialogStays() throws Exception {
        // The replacement server holds only the fatawa sheet, so the list loads but the more-apps
        // request gets a 404.
        HttpServer onlyTheList = serverWithOnly("fatawa");
        try {
            grantStorage();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onBackPressed();
            // The toast carries the status line of the failed call.
            waitFor(() -> "HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // This leaves no server running, and the next serverUp starts the shared one again
            // because serverDown cleared its field.
            onlyTheList.stop(0);
        }
    }

    @Test
    public void eachDownloadStatusHasItsText() {
        // The index is the status value: 1 Connecting, 3 Downloading, 4 Pause, 5 Download Error, 6
        // Complete, while 0, 2 and 7 read as Not Download.
        String[] texts = {"Not Download", "Connecting", "Not Download", "Downloading", "Pause", "Download Error", "Complete", "Not Download"};
        Contents contents = new Contents();
        for (int status = 0; status < texts.length; status++) {
            contents.setStatus(status);
            assertEquals(texts[status], contents.getStatusText());
        }
    }
}
