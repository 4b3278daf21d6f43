/*
 * Wraps android.util.Base64: encode emits one line with no line breaks (NO_WRAP), while decode
 * reads the string's ASCII bytes with the DEFAULT flags.
 */
package com.xh.libcommon.tools.encrypt;

import java.io.UnsupportedEncodingException;

public class Base64 {

    public static byte[] decode(String s) throws UnsupportedEncodingException {
        return android.util.Base64.decode(s.getBytes("US-ASCII"), android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
