/*
 * Converts dp to pixels and reads the screen size from the display metrics of AppGlobals'
 * application.
 */
package com.xh.libcommon.tools;

import com.xh.libcommon.global.AppGlobals;

public class PixUtils {

    public static int dp2px(float dp) {
        float density = AppGlobals.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppGlobals.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppGlobals.getApplication().getResources().getDisplayMetrics().heightPixels;
    }
}
