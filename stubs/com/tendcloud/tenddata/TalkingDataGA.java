/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves. It records nothing:
 * it only takes the calls that Game makes.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public class TalkingDataGA {

    public static int sPlatformType;

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
