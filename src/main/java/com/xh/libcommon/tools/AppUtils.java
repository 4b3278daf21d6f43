/*
 * Looks up the app's package name, package info and version name through the application held by
 * AppGlobals. Every call needs AppGlobals.init to have run first. Otherwise getApplication returns
 * null and the call throws NullPointerException.
 */
package com.xh.libcommon.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xh.libcommon.global.AppGlobals;

public class AppUtils {

    /** The app's package info, null when the system does not know the package. */
    public static PackageInfo getAppInfo() {
        try {
            return AppGlobals.getApplication().getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The system does not know the package under this name, so the caller gets null rather
            // than the exception.
            return null;
        }
    }

    public static String getAppPackageName() {
        return AppGlobals.getApplication().getPackageName();
    }

    public static String getAppVersionName() {
        PackageInfo info = getAppInfo();
        // A null info gives "", but a null versionName inside a found info is returned as null.
        return info == null ? "" : info.versionName;
    }
}
