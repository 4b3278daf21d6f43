/*
 * Static hooks that an HTTP client calls itself to leave its latest request details in the shared
 * config's customInfo, where the next crash or manual report copies them. Each method does nothing
 * before CrashSight.init; otherwise it builds a "method url" string and puts it under a key. A
 * later call writing the same key overwrites the earlier record rather than keeping a history.
 * Nothing is sent from here.
 */
package com.xh.libcommon.crashsight.sdk;

import com.xh.sdk.StringFog;

/**
 * HTTP 请求监控回调桩
 *
 * 提供回调接口，允许接入方手动在请求/响应/错误时调用，
 * SDK 将请求信息记录到下次上报的异常数据中。
 *
 * 使用示例：
 * <pre>
 *   // 在 OkHttp Interceptor 中调用
 *   NetworkMonitor.onRequest("GET", url);
 *   // 请求完成后
 *   NetworkMonitor.onResponse("GET", url, statusCode);
 * </pre>
 *
 * 注意：仅记录请求信息到 customInfo，不会主动上报。
 */
public final class NetworkMonitor {

    private NetworkMonitor() {}

    /**
     * 记录 HTTP 请求开始
     */
    public static void onRequest(String method, String url) {
        CrashSightConfig config = CrashSight.getConfig();
        if (config != null) {
            // A null method or url becomes the text "null" through concatenation rather than
            // failing.
            String record = method + " " + url;
            config.getCustomInfo().put(StringFog.decrypt(new byte[]{}, new byte[]{}), record);
        }
    }

    /**
     * 记录 HTTP 响应完成
     */
    public static void onResponse(String method, String url, int statusCode) {
        CrashSightConfig config = CrashSight.getConfig();
        // Only status 400 or above is recorded; lower codes leave any earlier record in place. For
        // example, 404 is stored and 302 is not.
        if (config != null && statusCode >= 400) {
            String record = method + " " + url + StringFog.decrypt(new byte[]{}, new byte[]{}) + statusCode;
            config.getCustomInfo().put(StringFog.decrypt(new byte[]{}, new byte[]{}), record);
        }
    }

    /**
     * 记录 HTTP 请求错误
     */
    public static void onError(String method, String url, String errorType) {
        CrashSightConfig config = CrashSight.getConfig();
        if (config != null) {
            // A null errorType is concatenated as "null", so the value passed to put is always a
            // non-null string.
            String record = method + " " + url + StringFog.decrypt(new byte[]{}, new byte[]{}) + errorType;
            config.getCustomInfo().put(StringFog.decrypt(new byte[]{}, new byte[]{}), record);
        }
    }
}
