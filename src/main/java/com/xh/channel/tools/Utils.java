/*
 * Starts an activity from an Intent whose action and data URI come from decrypted constants; it
 * does nothing when either the context or the url argument is null.
 */
package com.xh.channel.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xh.sdk.StringFog;

public class Utils {
    public static void loadUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        if (url == null) {
            return;
        }

        Uri uri = Uri.parse(StringFog.decrypt(new byte[]{}, new byte[]{}));
        Intent loadUrl = new Intent();
        loadUrl.setAction(StringFog.decrypt(new byte[]{}, new byte[]{}));
        loadUrl.setData(uri);
        context.startActivity(loadUrl);
    }
}
