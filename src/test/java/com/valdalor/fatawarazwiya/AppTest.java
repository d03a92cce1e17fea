package com.valdalor.fatawarazwiya;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sheets.SheetServer;

/** What the tests share: the spreadsheet stand-in, the network and the permission of the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static HttpServer server;

    @Before
    public void framesFollowTheClock() {
        // the pulsing messages restart their animation for ever: frames only come as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    static synchronized void serverUp() throws Exception {
        if (server != null) return;
        try {
            server = SheetServer.start(SheetServer.PORT, Path.of("stubs/sheets/data"));
        } catch (BindException alreadyRunning) {
            // the stand-in started by README's command already listens on that port: the app uses it
        }
    }

    static synchronized void serverDown() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Stops the shared stand-in and starts one that holds only the given sheets: the others answer 404. */
    static HttpServer serverWithOnly(String... sheets) throws Exception {
        serverDown();
        Path data = Files.createTempDirectory("sheets");
        for (String sheet : sheets) Files.copy(Path.of("stubs/sheets/data", sheet + ".tsv"), data.resolve(sheet + ".tsv"));
        return SheetServer.start(SheetServer.PORT, data);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, as the host would while network answers arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
