/*
 * Runs before each test: it redirects stderr to a buffer, sets storage to mounted, grants the
 * permissions and creates, starts and resumes a Game. That gives every test a ready game and a
 * nativeLines() record of what native code printed. idle and awaitToast flush work posted to the
 * main looper, and the @After step restores stderr.
 */
package com.velbedor.mud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts Game as a device would (storage mounted, the manifest's permissions granted at install,
 * as for target SDK 22) and collects what the native library's stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    private final ByteArrayOutputStream nativeOut = new ByteArrayOutputStream();
    private PrintStream stderr;
    protected ActivityController<Game> controller;
    protected Game game;

    @Before
    public void startGame() {
        stderr = System.err;
        // Autoflush puts each print in nativeOut at once; restoreStderr later puts the saved
        // stream back.
        System.setErr(new PrintStream(nativeOut, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // s_isFail is static and outlives a test, so it is cleared before each game starts.
        Game.s_isFail = false;
        // Resuming as well as creating is needed for effects such as the wake lock.
        controller = Robolectric.buildActivity(Game.class).create().start().resume();
        game = controller.get();
    }

    @After
    public void restoreStderr() {
        System.setErr(stderr);
    }

    protected String nativeLines() {
        return nativeOut.toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast that a worker thread asks for, and returns its text. */
    protected static String awaitToast() throws InterruptedException {
        // Waits up to 200 × 10 ms = 2 s, idling the main looper so a posted toast can appear. It
        // returns null if none did.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
