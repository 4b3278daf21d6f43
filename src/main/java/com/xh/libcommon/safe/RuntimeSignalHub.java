package com.xh.libcommon.safe;

import android.content.Context;

import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.tools.LogUtil;

/**
 * Runtime signals of the pay flow (entry, order, result): each one is kept as a breadcrumb,
 * so that a crash report shows how far the player got.
 */
public final class RuntimeSignalHub {
    private static volatile boolean initialized;

    private RuntimeSignalHub() {
    }

    public static synchronized void initIfNeeded(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        signal("init", context.getPackageName());
    }

    public static void notifyPayEnter(Context context, String scene) {
        signal("pay_enter", scene);
    }

    public static void notifyBeforeOrder(Context context, String scene, OrderInfo orderInfo) {
        signal("before_order", scene + " " + orderInfo);
    }

    public static void notifyPayResult(Context context, String scene, String orderNo, String result) {
        signal("pay_result", scene + " " + orderNo + " " + result);
    }

    private static void signal(String kind, String detail) {
        LogUtil.breadcrumb("signal " + kind + ": " + detail);
    }
}
