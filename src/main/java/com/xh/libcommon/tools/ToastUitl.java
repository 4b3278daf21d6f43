/*
 * Shows a short toast from any thread. On the main thread it shows at once; from any other thread
 * it posts to a Handler on the main looper. Without an application in AppGlobals it shows nothing.
 */
package com.xh.libcommon.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xh.libcommon.global.AppGlobals;

public class ToastUitl {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(final String msg) {
        if (AppGlobals.getApplication() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppGlobals.getApplication(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The posted lambda reads getApplication again when it runs on the main thread.
            MAIN.post(() -> Toast.makeText(AppGlobals.getApplication(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
