/*
 * Drives the volume page, the web reader and the PDF reader under Robolectric, building each
 * activity from an Intent whose FatwaDTO link points at the local server on port 8089. The helpers
 * build that Intent, open the page, read the download button's label and answer the download
 * confirmation, so each test goes through the same clicks a user makes. Downloads finish on
 * background threads, so results are polled with waitFor instead of being checked right after a
 * click. The download test compares the saved file with the copy in stubs/sheets/data, the folder
 * SheetServer serves by default.
 */
package com.valdalor.fatawarazwiya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalor.fatawarazwiya.beans.FatwaDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

/** Jobs 6 to 9: the volume page, reading online, the download and reading offline. */
public class ReaderTest extends AppTest {
    /**
     * Same host and default port as SheetServer; every link and every expected URL below is built
     * from it.
     */
    private static final String BASE = "http://localhost:8089";

    private static Intent volume(String title, String pdf) {
        // An empty pdf gives an empty link, as for a row that has no PDF; otherwise the link is
        // the viewer page wrapping the file, e.g. "volume1.pdf" gives
        // BASE/viewer?embedded=true&url=BASE/volume1.pdf.
        String link = pdf.isEmpty() ? "" : BASE + "/viewer?embedded=true&url=" + BASE + "/" + pdf;
        // Thumbnail and language are the same for every volume; only the title and the link differ
        // between tests.
        return new Intent().putExtra("OBJECT", new FatwaDTO(BASE + "/thumb1.png", "urdu", title, link));
    }

    private static AskToReadActivity page(Intent intent) {
        // setup() runs create, start and resume, so the page has laid out its views and done its
        // start-up work before the test touches it.
        return Robolectric.buildActivity(AskToReadActivity.class, intent).setup().get();
    }

    private static String label(AskToReadActivity page) {
        return ((Button) page.findViewById(R.id.downloadBTN)).getText().toString();
    }

    /**
     * Clicks the download button, checks that the newest dialog asks for confirmation, presses the
     * given button and returns only once the dialog has closed.
     */
    private static void answerDownload(AskToReadActivity page, int button) throws Exception {
        page.findViewById(R.id.downloadBTN).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.sure_to_download),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * R.id.snackbar_text is the material Snackbar's own text view, so its appearing in the page's
     * views means a Snackbar is showing.
     */
    private static void waitForSnackbar(AskToReadActivity page, int text) throws Exception {
        waitFor(() -> page.findViewById(R.id.snackbar_text) != null);
        assertEquals(app().getString(text), ((TextView) page.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void onlineTheReaderLoadsTheLinkAndBackAndUpCloseIt() {
        AskToReadActivity page = page(volume("Volume 1", "volume1.pdf"));
        page.findViewById(R.id.onlineBTN).performClick();
        // Robolectric records the started Intent without launching it, so the reader is then built
        // by hand from that same Intent.
        Intent online = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), online.getComponent().getClassName());
        ViewActivity reader = Robolectric.buildActivity(ViewActivity.class, online).setup().get();
        WebView web = reader.findViewById(R.id.webView);
        assertEquals(BASE + "/viewer?embedded=true&url=" + BASE + "/volume1.pdf", shadowOf(web).getLastLoadedUrl());
        // Calling the client as the WebView would for a followed link checks that the reader loads
        // the link in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "/volume1.pdf");
        assertEquals(BASE + "/volume1.pdf", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, BASE + "/volume1.pdf", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "/volume1.pdf");
        // 500 ms of main-looper time lets delayed work on the label run; after that the label must
        // carry no animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(reader.findViewById(R.id.dialogTV).getAnimation());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // The first reader is already finishing, so a fresh one from the same Intent is needed to
        // test the up button on its own.
        ViewActivity again = Robolectric.buildActivity(ViewActivity.class, online).setup().get();
        again.onSupportNavigateUp();
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineTheReaderShowsNotFoundLoadsNothingAndBackClosesIt() {
        // Going offline before the reader is created makes its start-up check see no network: it
        // shows the not-found title and loads no URL.
        offline();
        ViewActivity reader = Robolectric.buildActivity(ViewActivity.class, volume("Volume 1", "volume1.pdf")).setup().get();
        assertEquals(app().getString(R.string.net_not_found_title), ((TextView) reader.findViewById(R.id.dialogTV)).getText());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadedUrl());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void downloadSavesTheServersFileAndOpenShowsItsPages() throws Exception {
        serverUp();
        grantStorage();
        AskToReadActivity page = page(volume("Volume 1", "volume1.pdf"));
        assertEquals(app().getString(R.string.offline), label(page));
        // Declining comes first; accepting next only works if the button asks again, which
        // answerDownload checks by finding the confirmation text a second time.
        answerDownload(page, DialogInterface.BUTTON_NEGATIVE);

        answerDownload(page, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> label(page).equals(app().getString(R.string.open)));
        // The copy goes into the Fatawa_Razviya external files folder, named after the title, so
        // "Volume 1" gives "Volume 1.pdf".
        File saved = new File(page.getExternalFilesDir("Fatawa_Razviya"), "Volume 1.pdf");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/sheets/data/volume1.pdf")), Files.readAllBytes(saved.toPath()));
        assertEquals(View.GONE, page.findViewById(R.id.lineProgress).getVisibility());

        // With the copy present, the same button opens it: PDFActivity starts with its absolute
        // path in "Path_File".
        page.findViewById(R.id.downloadBTN).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), open.getStringExtra("Path_File"));
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        RecyclerView pages = pdf.findViewById(R.id.pagesRV);
        // The served volume1.pdf has two pages; page images are drawn later, hence the wait for
        // the first image.
        assertEquals(2, pages.getAdapter().getItemCount());
        waitFor(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        assertEquals("Volume 1.pdf", pdf.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineTheDownloadShowsOnlyTheSnackbar() throws Exception {
        grantStorage();
        AskToReadActivity page = page(volume("Volume 1", "volume1.pdf"));
        // Going offline after the page is built means only the download meets the missing network;
        // a download id of 0 afterwards means no request was queued.
        offline();
        answerDownload(page, DialogInterface.BUTTON_POSITIVE);
        waitForSnackbar(page, R.string.no_internet);
        assertEquals(View.GONE, page.findViewById(R.id.lineProgress).getVisibility());
        assertEquals(0, page.getDownloadId1());
    }

    @Test
    public void theLabelFollowsTheLocalCopyAndARowWithoutLinkIsNotAvailable() throws Exception {
        AskToReadActivity first = page(volume("Volume 1", "volume1.pdf"));
        File copy = new File(first.getExternalFilesDir("Fatawa_Razviya"), "Volume 1.pdf");
        // One byte is enough: the label depends only on a file of that name existing.
        Files.write(copy.toPath(), new byte[]{1});
        assertEquals(app().getString(R.string.open), label(page(volume("Volume 1", "volume1.pdf"))));
        // downloadedFile() gives "" for a title that has no local copy.
        assertEquals("", page(volume("Volume 2", "volume2.pdf")).downloadedFile());

        // An empty link makes the page show the not-available Snackbar and leave the title view
        // empty.
        AskToReadActivity missing = page(volume("Volume 3", ""));
        waitForSnackbar(missing, R.string.not_avilable);
        assertEquals("", ((TextView) missing.findViewById(R.id.hindiTitleTV)).getText().toString());
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoFile() throws Exception {
        serverUp();
        grantStorage();
        // Threads that already exist are recorded first, so that threads left behind by earlier
        // tests are not counted as this page's.
        Set<Thread> before = downloadThreads();
        // The controller is kept so the page can be destroyed at the end; missing.pdf is not in
        // the data folder, so the server answers 404 and the download fails without a retry.
        ActivityController<AskToReadActivity> controller = Robolectric.buildActivity(AskToReadActivity.class, volume("Volume 9", "missing.pdf")).setup();
        AskToReadActivity page = controller.get();
        answerDownload(page, DialogInterface.BUTTON_POSITIVE);
        TextView status = page.findViewById(R.id.statusMBTV);
        // On failure the status text is set to the no-MB string and hidden, and no file is left in
        // the folder.
        waitFor(() -> status.getText().toString().equals(app().getString(R.string.no_mb)));
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(0, page.getExternalFilesDir("Fatawa_Razviya").list().length);

        // leaving the page ends its download threads
        Set<Thread> ours = downloadThreads();
        ours.removeAll(before);
        assertFalse(ours.isEmpty());
        // Pausing, stopping and destroying the page must end these threads; the test then polls
        // until none of them is alive.
        controller.pause().stop().destroy();
        waitFor(() -> ours.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Finds live threads by the name "download" that the download pool gives them.
     */
    private static Set<Thread> downloadThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("download")).collect(Collectors.toSet());
    }

    @Test
    public void bytesDownloadedReadInMbKbOrBytes() throws Exception {
        AskToReadActivity page = page(volume("Volume 1", "volume1.pdf"));
        // The method is private, so reflection reaches it; the arguments are a percent and a total
        // in bytes.
        Method bytes = AskToReadActivity.class.getDeclaredMethod("getBytesDownloaded", int.class, long.class);
        bytes.setAccessible(true);
        // 50 % of 2,000,000 shows as 1.0/2.0MB, so the unit is 1,000,000 bytes; 2,000 shows in Kb,
        // and 500 stays in whole bytes without decimals.
        assertEquals("1.0/2.0MB", bytes.invoke(page, 50, 2000000L));
        assertEquals("1.0/2.0Kb", bytes.invoke(page, 50, 2000L));
        assertEquals("250/500", bytes.invoke(page, 50, 500L));
    }
}
