/*
 * Reads the system Resources, so width and orientation describe the whole display in pixels, not
 * any one window.
 */
package com.xh.sdk.tools;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
