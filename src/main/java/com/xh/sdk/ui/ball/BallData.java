/*
 * Persists a last X and Y position and an on/off flag in a SpUtils store opened by init. It also
 * holds one string that exists only in memory. Until init runs with a non-null context, the
 * position getters return -1, the switch getter returns false, and the setters write nothing.
 */
package com.xh.sdk.ui.ball;

import android.content.Context;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.SpUtils;

public class BallData {
    private static final String SDK_SP_FILE = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String FW_LAST_X = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String FW_LAST_Y = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String FW_SWITCH_STATUS = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Null until init succeeds, and shared by every accessor.
     */
    private static SpUtils SP_UTILS = null;
    /**
     * Public, so it can be assigned directly as well as through the setter. It is never written to
     * storage.
     */
    public static String floatWindowData = null;

    public static void init(Context context) {
        LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + context);

        LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + SP_UTILS);
        LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Logging runs before this check. A null context leaves any store opened by an earlier
        // call in place.
        if (context == null) return;
        // A repeat call replaces the store with whatever getInstance returns for the same file
        // name.
        SP_UTILS = SpUtils.getInstance(context, SDK_SP_FILE);

    }

    public static int getFWLastX() {
        // -1 means there is no store. What a missing key yields depends on SpUtils.getInt.
        if (SP_UTILS == null) return -1;
        return SP_UTILS.getInt(FW_LAST_X);
    }

    public static void setFwLastX(int fwLastX) {
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + fwLastX);
        if (SP_UTILS == null) return;
        SP_UTILS.put(FW_LAST_X, fwLastX);
        // Reads the value back after writing it and prints it.
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + getFWLastX());
    }


    public static int getFWLastY() {
        if (SP_UTILS == null) return -1;
        return SP_UTILS.getInt(FW_LAST_Y);
    }

    public static void setFwLastY(int fwLastY) {
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + fwLastY);
        if (SP_UTILS == null) return;
        SP_UTILS.put(FW_LAST_Y, fwLastY);
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + getFWLastX());
    }

    public static boolean getFwSwitchStatus() {
        if (SP_UTILS == null) return false;
        return SP_UTILS.getBoolean(FW_SWITCH_STATUS);
    }

    public static void setFwSwitchStatus(boolean status) {
        if (SP_UTILS == null) return;
        SP_UTILS.put(FW_SWITCH_STATUS, status);
    }

    public static String getFloatWindowData() {
        return floatWindowData;
    }

    public static void setFloatWindowData(String floatWindowData) {
        BallData.floatWindowData = floatWindowData;
    }
}
