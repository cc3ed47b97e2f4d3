/*
 * Launches Game with a launcher intent and mounted storage, and prints Android log output to
 * stdout. It then reports the type and child count of the root content view and tears the activity
 * down.
 */
package com.velbedor.mud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, with Robolectric as the host: run it with
 * mvn -q test -Dtest=StartGame. It checks nothing; it shows what the start prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sends Log calls to stdout, so the start-up messages appear in the console.
        ShadowLog.stream = System.out;
        // The same intent a home-screen tap sends, so Game sees an ordinary launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class, launcher)
                .create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the content root is the view that Game set as its content.
        ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get()
                .findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("content view: " + frame.getClass().getName() + " with "
                + frame.getChildCount() + " children");
        // Runs the teardown callbacks as well, so their output also shows.
        controller.pause().stop().destroy();
    }
}
