/*
 * Writes to Logcat under one fixed tag. String.valueOf turns a null message into "null" instead of
 * failing. breadcrumb also passes the message to CrashInfoCollector.addBreadcrumb.
 */
package com.xh.libcommon.tools;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "XhSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    // 对外接口调用日志
    public static void openLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    // 记录一条足迹, 崩溃时随报告一起带上
    public static void breadcrumb(String msg) {
        Log.d(TAG, String.valueOf(msg));
        // Hands over msg itself, not the valueOf text, so a null reaches the collector as null.
        CrashInfoCollector.addBreadcrumb(msg);
    }

    public static void breadcrumb(String tag, String msg) {
        // Joins tag and message with ": ", e.g. ("pay", "ok") gives "pay: ok".
        breadcrumb(tag + ": " + msg);
    }
}
