/*
 * Robolectric tests of MainActivity's volume list. They cover loading rows from the sheet server
 * and caching them in TinyDB, showing cached rows offline, and showing the error text when the
 * server is down or refuses. They also cover rebuilding after rotation and what a tap on each kind
 * of row starts. The tall screen qualifier keeps all five rows laid out at once, so a tap can find
 * any row by position. openList waits until both the adapter and the laid-out children reach the
 * expected count. tap sends a real down and up pair at one point, so the list's touch handling
 * sees a single tap.
 */
package com.valdalor.fatawarazwiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import com.valdalor.fatawarazwiya.beans.FatwaDTO;
import com.valdalor.fatawarazwiya.utils.AppConstants;
import com.valdalor.fatawarazwiya.utils.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 2 to 5 and 13: the volume list online, offline, on failure, its row taps and the N/A row's screen. */
@Config(qualifiers = "w480dp-h1200dp")
public class MainListTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    private void openList(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recyclerView);
        // Waiting on the children as well ensures the rows are laid out, which tap needs.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private Intent tap(int position) {
        // findViewByPosition returns null for a row that isn't laid out, and the tall qualifier
        // prevents that for these lists.
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // x = 10 lands inside the row near its left edge. The up event comes 50 ms later at the
        // same point, so it stays within the tap region and time and counts as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void onlineTheServersRowsShowAndAreCached() throws Exception {
        serverUp();
        grantStorage();
        openList(5);
        // Once the rows show, the status text is gone and its pulsing animation is cleared.
        assertEquals(View.GONE, main.findViewById(R.id.dialogTV).getVisibility());
        assertNull(main.findViewById(R.id.dialogTV).getAnimation());
        assertEquals("Volume 1", ((TextView) list.getChildAt(0).findViewById(R.id.hindiTitleTV)).getText().toString());
        FatwaDTO cached = new TinyDB(app()).getFatwaListObject("Fatwa", FatwaDTO.class).get(0);
        // The cache holds the full fetched row, including the thumbnail and PDF links that the
        // list doesn't show.
        assertTrue(cached.getMTitleImgUrls().endsWith("/thumb1.png"));
        assertTrue(cached.getMPDFUrls().endsWith("url=http://localhost:8089/volume1.pdf"));
    }

    @Test
    public void offlineTheCachedRowsShowWithTheToast() throws Exception {
        // The cache is filled before setup and the network is then switched off, so the two rows
        // can only come from TinyDB.
        new TinyDB(app()).putFatwaListObject("Fatwa", new ArrayList<>(Arrays.asList(
                new FatwaDTO("t1", "u1", "Cached 1", "p1"), new FatwaDTO("t2", "u2", "Cached 2", "p2"))));
        offline();
        grantStorage();
        openList(2);
        assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownTheErrorShows() throws Exception {
        // With no server listening, the call fails to connect, which gives the error text, a toast
        // and a hidden list.
        serverDown();
        grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dialog = main.findViewById(R.id.dialogTV);
        waitFor(() -> dialog.getText().toString().equals(app().getString(R.string.error)));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());

        // A server with no sheets answers 404. That must lead to the same error text, while the
        // toast names the status.
        HttpServer empty = serverWithOnly();
        try {
            MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView error = refused.findViewById(R.id.dialogTV);
            waitFor(() -> "HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(app().getString(R.string.error), error.getText().toString());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void turningTheScreenBuildsTheListScreenAgain() throws Exception {
        serverUp();
        grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Adding the land qualifier before configurationChange recreates the activity, which must
        // fetch and show the five rows again.
        RuntimeEnvironment.setQualifiers("+land");
        main = controller.configurationChange().get();
        list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachKindOfRowOpensItsScreen() throws Exception {
        serverUp();
        grantStorage();
        openList(5);
        // Row 0 is a volume and opens AskToReadActivity with its FatwaDTO in the OBJECT extra.
        Intent volume = tap(0);
        assertEquals(AskToReadActivity.class.getName(), volume.getComponent().getClassName());
        assertEquals("Volume 1", ((FatwaDTO) volume.getSerializableExtra("OBJECT")).getMTitleNames());

        // Row 2 is an ADD row and starts a view intent for a link instead of a screen.
        Intent add = tap(2);
        assertEquals(Intent.ACTION_VIEW, add.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valdalor.islamiccalendar", add.getDataString());

        // Row 4 is an N/A row. The test then builds MoreBooksActivity from that intent to check
        // its page and its Up arrow.
        Intent more = tap(4);
        assertEquals(MoreBooksActivity.class.getName(), more.getComponent().getClassName());
        MoreBooksActivity books = Robolectric.buildActivity(MoreBooksActivity.class, more).setup().get();
        assertEquals(AppConstants.moreAppsUrl, shadowOf((WebView) books.findViewById(R.id.webView)).getLastLoadedUrl());
        books.onSupportNavigateUp();
        assertTrue(books.isFinishing());
    }

    @Test
    public void withoutThePermissionATapAsksForIt() throws Exception {
        serverUp();
        grantStorage();
        openList(5);
        // Revoking after the list has loaded shows that the tap itself checks the permission, not
        // only the start.
        shadowOf(app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(0).getAction());
    }

    @Test
    public void tinyDbKeepsListsWholeAndReadsAnUnknownKeyAsEmpty() {
        // The four-field round trip shows that Gson keeps every column. The more-apps key was
        // never written in this test's fresh preferences.
        TinyDB db = new TinyDB(app());
        db.putFatwaListObject("Fatwa", new ArrayList<>(Arrays.asList(new FatwaDTO("img", "urdu", "title", "pdf"))));
        FatwaDTO back = db.getFatwaListObject("Fatwa", FatwaDTO.class).get(0);
        assertEquals(Arrays.asList("img", "urdu", "title", "pdf"),
                Arrays.asList(back.getMTitleImgUrls(), back.getMUrduTitles(), back.getMTitleNames(), back.getMPDFUrls()));
        assertTrue(db.getMoreAppsListObject("AppLOGO", com.valdalor.fatawarazwiya.beans.GSMoreApp.class).isEmpty());
    }
}
