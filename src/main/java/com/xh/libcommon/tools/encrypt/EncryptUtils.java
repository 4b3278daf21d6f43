/*
 * Seals strings and opens them again. encodeString encrypts the UTF-8 bytes and then
 * Base64-encodes the result, and decodeString undoes both steps in reverse order. Both build their
 * Cipher through cipher(), so a value opens only with the same key string. Failures are logged and
 * come back as an empty string instead of an exception.
 */
package com.xh.libcommon.tools.encrypt;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's sealed user data: AES (key = MD5 of the game key) in Base64. */
public class EncryptUtils {

    public static String encodeString(String data, String key) {
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            Log.e("EncryptUtils", "encode", e);
            return "";
        }
    }

    /** The plain text, or "" for data that is not sealed with this key. */
    public static String decodeString(String data, String key) {
        if (data == null) {
            return "";
        }
        try {
            // Bad Base64 raises IllegalArgumentException and a wrong key or padding raises a
            // GeneralSecurityException; both are caught below.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Log.e("EncryptUtils", "decode", e);
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // A null key turns into the text "null" through String.valueOf. MD5 always gives 16 bytes,
        // which SecretKeySpec takes as a 128-bit AES key.
        byte[] k = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher;
    }
}
