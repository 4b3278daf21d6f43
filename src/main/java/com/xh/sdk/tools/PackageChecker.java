/*
 * Reports whether any class in the running app's own APK has a name starting with the given
 * prefix, by opening the APK with DexFile and scanning its class-name entries. Results are
 * remembered per prefix in a static ConcurrentHashMap for the life of the process, so later calls
 * skip the scan, although two threads that miss together may both scan.
 */
package com.xh.sdk.tools;

import android.content.Context;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 包检查工具类
 */
public class PackageChecker {
    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});
    // 缓存检查结果
    private static final Map<String, Boolean> cache = new ConcurrentHashMap<>();
    /**
     * 检查包中是否含有包名
     * @param context 上下文
     * @param packageName 要检查的包名
     * @return true:存在，false:不存在
     */
    public static boolean contains(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        // 检查缓存
        Boolean cached = cache.get(packageName);
        if (cached != null) {
            return cached;
        }

        DexFile dexFile = null;
        try {
            // 通过 applicationContext 获取当前 APK 路径
            String apkPath = context.getApplicationContext().getPackageCodePath();
            dexFile = new DexFile(apkPath);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // A plain string prefix test with no dot boundary: "com.a" also matches a class
                // "com.ab.X".
                if (className.startsWith(packageName)) {
                    cache.put(packageName, true);
                    return true;
                }
            }
        } catch (Exception e) {
            // An exception is logged and then treated as not found, and that false is cached just
            // like a real miss.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+ e);
        } finally {
            // The DexFile is closed on every path, including the early return on a match.
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException ignored) {
                }
            }
        }

        cache.put(packageName, false);
        return false;
    }
}
