/*
 * Static front for one shared XhSDKStringFogImpl; every decrypt call goes to that instance.
 */
package com.xh.sdk;

import com.xh.libcommon.safe.XhSDKStringFogImpl;

public final class StringFog {
    private static final XhSDKStringFogImpl IMPL = new XhSDKStringFogImpl();

    public static String decrypt(byte[] data, byte[] key) {
        return IMPL.decrypt(data, key);
    }
}
