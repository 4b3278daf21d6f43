/*
 * Configures WebView settings, classifies URLs by their lowercase scheme prefix, and tears a
 * WebView down. The class is a static holder that cannot be instantiated and keeps no state
 * between calls. Callers apply the settings before loading content, and call clear once when
 * discarding a view, because it ends with destroy.
 */
package com.xh.sdk.tools;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xh.sdk.StringFog;

import java.util.Locale;

public final class WebViewSecurityUtils {
    private WebViewSecurityUtils() {
    }

    /**
     * Turns on JavaScript, DOM storage, the database API and multiple windows. Turns off page
     * access to files and content providers, both in general and from file URLs, and blocks HTTP
     * subresources on HTTPS pages. A null settings object is ignored.
     */
    public static void applySafeDefaults(WebSettings s) {
        if (s == null) return;
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setSupportMultipleWindows(true);
        s.setUseWideViewPort(true);
        s.setBuiltInZoomControls(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The safe browsing setter exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            s.setSafeBrowsingEnabled(true);
        }
    }

    public static boolean isHttpOrHttps(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Lowercasing with Locale.US makes the prefix match case-insensitive without
        // locale-specific case rules.
        String u = url.toLowerCase(Locale.US);
        // True when the URL starts with either of two decoded prefixes. Null or empty input gives
        // false.
        return u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) || u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    public static boolean isAllowedExternalScheme(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String u = url.toLowerCase(Locale.US);
        // Uses the same lowercase prefix test as isHttpOrHttps, here over six decoded prefixes.
        return  u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) ||
                u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) ||
                u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) ||
                u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) ||
                u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})) ||
                u.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    /**
     * Stops loading, navigates to a decoded URL, and clears history and cache, including disk
     * files. It then detaches child views and both clients, removes one named JavaScript interface
     * and destroys the view, which must not be used afterwards. Any throwable is swallowed, so a
     * failure partway skips the remaining steps.
     */
    public static void clear(WebView wv) {
        if (wv == null) return;
        try {
            wv.stopLoading();
            wv.loadUrl(StringFog.decrypt(new byte[]{}, new byte[]{}));
            wv.clearHistory();
            wv.clearCache(true);
            wv.removeAllViews();
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            wv.removeJavascriptInterface(StringFog.decrypt(new byte[]{}, new byte[]{}));
            wv.destroy();
        } catch (Throwable ignored) {}
    }
}
