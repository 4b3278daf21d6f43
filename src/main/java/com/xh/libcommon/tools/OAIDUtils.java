/*
 * Calls static methods on classes looked up by name at run time to start an identifier provider,
 * register a callback with it and read an identifier string, and checks whether such a string
 * looks usable. Each reflective call catches its own failure, so a missing class makes initOAID
 * and register do nothing and getOAID return null.
 */
package com.xh.libcommon.tools;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xh.sdk.StringFog;
import com.xh.libcommon.global.AppGlobals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class OAIDUtils {
    /**
     * Holds the lower-case ids that isValid rejects outright; lookups use the trimmed, US-locale
     * lower-cased form.
     */
    private static final Set<String> BLACK_LIST = new HashSet<>(Arrays.asList(new String[]{}));


    public static void initOAID ()
    {
        try
        {
            Class<?> aClass = Class.forName(StringFog.decrypt(new byte[]{}, new byte[]{}));
            Method aMethod = aClass.getDeclaredMethod(StringFog.decrypt(new byte[]{}, new byte[]{}), Application.class);
            aMethod.setAccessible(true);
            // The target method is static, so the receiver is null; the argument is the
            // application held by AppGlobals.
            aMethod.invoke (null, AppGlobals.getApplication ());
        }catch (Throwable e)
        {
            e.printStackTrace ();
        }
    }


    /**
     * Returns at once on a null application; callback must be an instance of the class loaded at
     * the next step, or invoke throws and the error is logged.
     */
    public static void register(Application application, boolean tryWidevine, Object callback) {
        if (application == null) {
            return;
        }
        try {
            Class<?> clazz = Class.forName(StringFog.decrypt(new byte[]{}, new byte[]{}));
            Class<?> callbackClazz = Class.forName(StringFog.decrypt(new byte[]{}, new byte[]{}));
            Method initMethod = clazz.getDeclaredMethod(StringFog.decrypt(new byte[]{}, new byte[]{}),
                    Application.class, boolean.class, callbackClazz);
            initMethod.setAccessible(true);
            initMethod.invoke(null, application, tryWidevine, callback);
        } catch (ClassNotFoundException e) {
            // A missing class gets only a warning; any other failure is logged as an error with
            // its stack trace.
            Log.w(StringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFog.decrypt(new byte[]{}, new byte[]{}));
        } catch (Throwable e) {
            Log.e(StringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
    }

    public static String getOAID() {
        String oaid = null;
        try {
            Class<?> clazz = Class.forName(StringFog.decrypt(new byte[]{}, new byte[]{}));
            Method getMethod = clazz.getDeclaredMethod(StringFog.decrypt(new byte[]{}, new byte[]{}), Context.class);
            getMethod.setAccessible(true);
            // Stays null if lookup or invocation fails; a non-String result fails the cast and is
            // caught below.
            oaid = (String) getMethod.invoke(null, AppGlobals.getApplication());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return oaid;
    }

    public static boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        String t = id.trim();
        // Rejects a null id or one under 8 characters after trimming; "  00000000 " passes this
        // check but is then rejected because every character is the same.
        if (t.length() < 8) {
            return false;
        }
        String lower = t.toLowerCase(Locale.US);
        if (BLACK_LIST.contains(lower)) {
            return false;
        }
        if (allSameChar(lower)) {
            return false;
        }
        if (lower.matches(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            return false;
        }
        // The id must match neither of the two patterns.
        return !lower.matches(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    /**
     * Expects a non-empty string; isValid only calls it with at least 8 characters.
     */
    private static boolean allSameChar(String s) {
        char ch = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != ch) {
                return false;
            }
        }
        return true;
    }
}
