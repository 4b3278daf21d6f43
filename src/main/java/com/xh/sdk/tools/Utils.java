/*
 * Static helpers that use the application from AppGlobals as their context. loadUrl builds an
 * intent that carries the parsed URL, takes its action from StringFog.decrypt, and starts it only
 * when some activity resolves it. getContext returns that same application object unchanged.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;

public class Utils {
    /**
     * 打开链接
     * @param url 链接地址
     */
    public static void loadUrl(String url){
        // Null and empty URLs are ignored without logging.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context ctx = AppGlobals.getApplication();
        if (ctx == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(StringFog.decrypt(new byte[]{}, new byte[]{}));
            intent.setData(uri);
            // 如果使用 ApplicationContext 启动，必须要加上 FLAG
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolving first avoids the ActivityNotFoundException that startActivity throws when
            // nothing matches; an unmatched URL is only logged.
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
            }
        } catch (Exception e) {
            // Any other failure, such as a startActivity exception, is logged and not rethrown.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
        }
    }

    /**
     * 获取上下文
     * @return 当前上下文对象
     */
    public static Context getContext(){
        return AppGlobals.getApplication();
    }
}
