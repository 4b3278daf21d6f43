// Stand-in for the one-click phone sign-in SDK: answers as a device on which the operator's service is not available.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** The service cannot be used on this device (no operator support for one-click sign-in). */
    public static final int CODE_UNAVAILABLE = 2016;
    private static final String MSG_UNAVAILABLE = "one-click sign-in is not available on this device";

    public static void setDebugMode(boolean debug) {
        // nothing to log: the service never runs here
    }

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        // no sign-in page is ever shown
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE, null);
        }
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_UNAVAILABLE, MSG_UNAVAILABLE, null, null);
        }
    }

    public static void dismissLoginAuthActivity() {
        // no sign-in page is ever shown
    }
}
