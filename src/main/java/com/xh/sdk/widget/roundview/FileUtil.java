/*
 * Finds an Android resource id by name and type, using the package name from getMyPackageName with
 * Resources.getIdentifier.
 */
package com.xh.sdk.widget.roundview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;

public class FileUtil {


    public static int getResIdFromFileName(Context context, String defType, String file_name) {
        Resources rs = context.getResources();
        String packageName = getMyPackageName(context);
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // treat 0 as not found.
        return rs.getIdentifier(file_name, defType, packageName);
    }

    /**
     * 获取当前应用的包名
     */
    public static String getMyPackageName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}) + e.getMessage());
            return null;
        }
    }
}
