/*
 * Measures an activity's visible window size and the left and right display-cutout safe insets, in
 * pixels. The size methods fall back from the visible frame to the decor view size and then to
 * display metrics, so they return a positive value whenever one source has one. The inset methods
 * return 0 when the API level is below 28 or any needed object is missing.
 */
package com.xh.sdk.ui.ball;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class BallDUtils {

    //获取窗口高度
    public static int getWindowHeight(Activity act) {
        // A null activity or window gives 0, but a missing decor view falls back to the full
        // display height.
        if (act==null||act.getWindow()==null)return 0;
        View decor = act.getWindow().getDecorView();
        if (decor==null){
            return act.getResources().getDisplayMetrics().heightPixels;
        }

        Rect r = new Rect();
        // The visible frame is the part of the window not covered by system windows. If it is 0
        // tall, for example before the view is attached, the decor height is used. If that is also
        // 0, because nothing has been laid out yet, the display height is used.
        decor.getWindowVisibleDisplayFrame(r);
        int h = r.height();
        if (h <= 0) h = decor.getHeight();
        if (h <= 0) h = act.getResources().getDisplayMetrics().heightPixels;

        return h;
    }

    public static int getWindowWidth(Activity act) {
        if (act==null||act.getWindow()==null)return 0;
        View decor = act.getWindow().getDecorView();
        if (decor==null){
            return act.getResources().getDisplayMetrics().widthPixels;
        }

        Rect r = new Rect();
        // Uses the same three-step fallback as the height, applied to widths.
        decor.getWindowVisibleDisplayFrame(r);
        int w = r.width();
        if (w <= 0) w = decor.getWidth();
        if (w <= 0) w = act.getResources().getDisplayMetrics().widthPixels;

        return w;
    }

    //获取窗口裁剪的左侧宽度
    public static int getScreenLeft(Activity act) {
        if (act==null||act.getWindow()==null)return 0;
        // DisplayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = act.getWindow().getDecorView();
            if (decor==null){
                return 0;
            }

            // Root insets are null while the decor view is not attached, which gives 0.
            WindowInsets wi = decor.getRootWindowInsets();
            if (wi == null) return 0;
            DisplayCutout cutout = wi.getDisplayCutout();
            if (cutout == null) return 0;
            // The safe inset is the distance from the left edge that the cutout covers. It is 0
            // when the cutout does not reach that side.
            return cutout.getSafeInsetLeft();
        }
        return 0;
    }

    //获取窗口裁剪的右侧宽度
    public static int getScreenRight(Activity act) {
        if (act==null||act.getWindow()==null)return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = act.getWindow().getDecorView();
            if (decor==null){
                return 0;
            }

            WindowInsets wi = decor.getRootWindowInsets();
            if (wi == null) return 0;
            DisplayCutout cutout = wi.getDisplayCutout();
            if (cutout == null) return 0;
            // This is the mirror of getScreenLeft and measures from the right edge.
            return cutout.getSafeInsetRight();
        }
        return 0;
    }
}
