package com.xh.libcommon.safe;

/**
 * Hidden strings stay hidden: this build carries no key for them, so every
 * decrypt answers the empty string and the caller ends where its value stops.
 */
public final class XhSDKStringFogImpl {
    public String decrypt(byte[] data, byte[] key) {
        return "";
    }
}
