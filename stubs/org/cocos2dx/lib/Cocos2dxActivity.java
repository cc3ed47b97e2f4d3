/*
 * Stand-in for the Cocos2d-x engine's activity, which is not here. It only makes the content
 * view: a FrameLayout, held in framelayout, that the engine would draw the game in and that Game
 * adds its web views to.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected static FrameLayout framelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's activity also adds its GL surface view here.
        framelayout = new FrameLayout(this);
        setContentView(framelayout);
    }
}
