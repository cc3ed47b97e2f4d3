/*
 * Drives Game.downloadPackage against an HttpServer on the loopback address that serves 10240
 * bytes of the value 7. Each test sets the server fields first (withLength, stallAfter), then
 * calls downloadPackage. awaitDownload joins the Game.Download worker, and idle runs the
 * main-looper tasks that update the progress dialog. The tests check the partial file APK_TMP, the
 * final file APK_NAME and the saved offset DllastPos. The release latch lets a stalled response
 * finish once the test has acted.
 */
package com.velbedor.mud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** downloadPackage against a package server on this machine. */
public class DownloadTest extends GameTestBase {

    /**
     * startServer makes this the installed app's signature; an archive registered with it passes
     * the check, and one with any other signature fails.
     */
    private static final Signature OURS = new Signature("0a0b0c");
    /**
     * 10240 bytes, so 4096 and 8192 bytes appear in the progress text as 4 and 8 of 10 after
     * dividing by 1024.
     */
    private final byte[] apk = new byte[10240];
    /**
     * stopServer also counts this down, so a handler still stalled ends before server.stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String url;
    private String dir;
    /**
     * The last Range header received, or null when the request asked for the whole file.
     */
    private String range;
    private int requests;
    /**
     * false sends a response length of 0, which HttpServer treats as chunked with no
     * Content-Length.
     */
    private boolean withLength = true;
    /**
     * -1 means no stall; any value from 0 up pauses the body after that many bytes.
     */
    private int stallAfter = -1;

    @Before
    public void startServer() throws IOException {
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system choose a free port, which the url then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pet2.apk", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pet2.apk";
        // Ends in a slash because every path is built as dir + name.
        dir = Environment.getExternalStorageDirectory() + "/update/";
        shadowOf(game.getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] { OURS };
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests++;
        range = exchange.getRequestHeaders().getFirst("Range");
        // Deleting the non-digits turns "bytes=8192-" into 8192, the offset to start from; only
        // this open-ended form is parsed correctly.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // 206 answers a range request; the declared length is what remains, for example 10240 -
        // 8192 = 2048.
        exchange.sendResponseHeaders(range == null ? 200 : 206, withLength ? apk.length - from : 0);
        try (OutputStream body = exchange.getResponseBody()) {
            // Sends the first stallAfter bytes and flushes them so the client sees progress. It
            // then waits up to 10 s on release before sending the rest.
            if (stallAfter >= 0) {
                body.write(apk, from, stallAfter);
                body.flush();
                release.await(10, TimeUnit.SECONDS);
                from += stallAfter;
            }
            body.write(apk, from, apk.length - from);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Registers the package info the package manager will report for the final file path, so the
     * version and signature checks see versionName 1.6.4 and the given signature.
     */
    private void archiveSignedWith(Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = game.getPackageName();
        archive.versionName = "1.6.4";
        archive.signatures = new Signature[] { signature };
        shadowOf(game.getPackageManager()).setPackageArchiveInfo(dir + Game.APK_NAME, archive);
    }

    private static void awaitDownload() throws InterruptedException {
        // Finds the worker by its class among all live threads. The 10 s join limit makes a stuck
        // download fail the assertions rather than hang; with no worker running, the method
        // returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Game.Download) {
                thread.join(10000);
            }
        }
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the progress line of whichever dialog was shown last.
        return ((TextView) dialog.findViewById(R.id.tv_download)).getText().toString();
    }

    @Test
    public void packageIsFetchedCheckedAndHandedToInstaller() throws Exception {
        archiveSignedWith(OURS);
        Game.downloadPackage(url, dir, "1.6.4");
        awaitDownload();
        idle();

        assertEquals(game.getString(R.string.download_res_complete), dialogText());
        assertArrayEquals(apk, Files.readAllBytes(new File(dir + Game.APK_NAME).toPath()));
        // The temp file must be gone once the finished file has taken its name.
        assertFalse(new File(dir + Game.APK_TMP).exists());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + dir + Game.APK_NAME, install.getDataString());
        // exitApp() in the captured native output shows the game quits after handing the package
        // to the installer.
        assertTrue(nativeLines().contains("exitApp()"));
        // A completed download resets the saved offset to 0.
        assertEquals(0, Tools.getIntegerForKey("DllastPos", -1));
    }

    @Test
    public void resumedDownloadAsksForTheRestAndCountsWhatItHad() throws Exception {
        archiveSignedWith(OURS);
        new File(dir).mkdirs();
        // Leaves 8192 bytes on disk with a matching saved offset, as an interrupted download
        // would.
        try (FileOutputStream part = new FileOutputStream(dir + Game.APK_TMP)) {
            part.write(apk, 0, 8192);
        }
        Tools.setIntegerForKey("DllastPos", 8192);
        idle();
        Game.downloadPackage(url, dir, "1.6.4");
        awaitDownload();

        assertEquals("bytes=8192-", range);
        String complete = game.getString(R.string.download_res_complete);
        String position = null;
        String text = null;
        // Runs one main-looper task at a time, keeping the text shown before the completion text.
        // Position therefore holds the last progress line: 10 of 10, which counts the 8192 bytes
        // already on disk plus the 2048 fetched. The loop stops after 100 tasks.
        for (int i = 0; i < 100 && !complete.equals(text); i++) {
            position = text;
            shadowOf(Looper.getMainLooper()).runOneTask();
            text = dialogText();
        }
        assertEquals(complete, text);
        assertEquals(game.getString(R.string.download_res_position, 10, 10), position);
        assertArrayEquals(apk, Files.readAllBytes(new File(dir + Game.APK_NAME).toPath()));
    }

    @Test
    public void cancelLeavesTheGameAndKeepsTheOffset() throws Exception {
        stallAfter = 4096;
        Game.downloadPackage(url, dir, "1.6.4");
        idle();
        // Polls for up to 500 × 10 ms until the progress reads 4 of 10, that is 4096 bytes.
        for (int i = 0; i < 500 && !dialogText().startsWith(
                game.getString(R.string.download_res_position, 4, 10)); i++) {
            Thread.sleep(10);
            idle();
        }
        // The negative button cancels the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        idle();
        assertTrue(nativeLines().contains("exitApp()"));
        // Freeing the stalled response lets the worker end, so the file state can be checked
        // afterwards.
        release.countDown();
        awaitDownload();

        // Cancelling keeps both the offset and the 4096 bytes, so a later call can resume from
        // there.
        assertEquals(4096, Tools.getIntegerForKey("DllastPos", -1));
        assertEquals(4096, new File(dir + Game.APK_TMP).length());
        assertFalse(new File(dir + Game.APK_NAME).exists());
    }

    @Test
    public void failuresShowTheDownloadError() throws Exception {
        String error = game.getString(R.string.download_res_error);
        // An empty url, and then an empty dir, each fail before any worker runs, so idle alone is
        // enough.
        Game.downloadPackage("", dir, "1.6.4");
        idle();
        assertEquals(error, dialogText());
        Game.downloadPackage(url, "", "1.6.4");
        idle();
        assertEquals(error, dialogText());

        // A response with no declared length is also treated as a failure.
        withLength = false;
        Game.downloadPackage(url, dir, "1.6.4");
        awaitDownload();
        idle();
        assertEquals(error, dialogText());

        withLength = true;
        // Clears the partial file from the run before, so the next download starts at offset 0.
        new File(dir + Game.APK_TMP).delete();
        // A package signed with another key must be discarded and never offered to the installer.
        archiveSignedWith(new Signature("0d0e0f"));
        Game.downloadPackage(url, dir, "1.6.4");
        awaitDownload();
        idle();
        assertEquals(error, dialogText());
        assertFalse(new File(dir + Game.APK_NAME).exists());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void finishedPackageOfTheSameVersionIsReusedWithoutFetching() throws Exception {
        archiveSignedWith(OURS);
        new File(dir).mkdirs();
        // A finished file already on disk with version 1.6.4 makes the request count stay 0.
        Files.write(new File(dir + Game.APK_NAME).toPath(), apk);
        Game.downloadPackage(url, dir, "1.6.4");
        idle();

        assertEquals(0, requests);
        assertEquals(game.getString(R.string.download_res_complete), dialogText());
        assertEquals("file://" + dir + Game.APK_NAME,
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(nativeLines().contains("exitApp()"));
    }
}
