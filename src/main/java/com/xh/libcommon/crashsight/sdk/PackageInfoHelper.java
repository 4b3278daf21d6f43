/*
 * Reads the app's own version name and version code from the package manager. A failed lookup
 * gives "" or 0 instead of an exception.
 */
package com.xh.libcommon.crashsight.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用版本信息
 */
public final class PackageInfoHelper {

    private PackageInfoHelper() {
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null, so both the info and the name are checked before use.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.getLongVersionCode() : 0L;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which includes both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
