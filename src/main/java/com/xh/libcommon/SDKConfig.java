/*
 * Holds the SDK version as a single compile-time string constant.
 */
package com.xh.libcommon;

public class SDKConfig {
    public static final String SDK_VERSION = "1.0.0";
}
