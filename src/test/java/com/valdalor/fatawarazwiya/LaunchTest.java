/*
 * Robolectric tests of the app's start. The launcher intent must name SplashActivity, and the
 * splash must move on to MainActivity, at once if storage permission is granted or after the
 * permission request is answered. With permission, the test then builds MainActivity from the
 * splash's intent and waits for the five rows the sheet server serves.
 */
package com.valdalor.fatawarazwiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1, and the app's start: the launcher intent, the splash, on to the list from the server. */
public class LaunchTest extends AppTest {
    private SplashActivity launch() {
        // Resolves the launcher entry from the manifest, so a change of launcher activity fails
        // here first.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Advances the main looper's clock by 2.5 seconds, so anything the splash posted with a
        // shorter delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return splash.get();
    }

    @Test
    public void withPermissionTheSplashOpensTheListFromTheServer() throws Exception {
        serverUp();
        grantStorage();
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Five is the number of rows in the fatawa sheet the server serves. The answer arrives off
        // the main thread, hence the wait.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void withoutPermissionTheSplashAsksAndOpensTheListOnceAnswered() {
        SplashActivity splash = launch();
        // Without permission, the only intent started is the system permission request. The null
        // that follows shows MainActivity wasn't started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Even a denied answer, with request code 111, moves on to MainActivity.
        splash.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
