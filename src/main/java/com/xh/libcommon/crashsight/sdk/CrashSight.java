/*
 * Static entry point for crash collection. init validates the key, builds one shared
 * CrashSightConfig and CrashReporter, and installs a CrashUncaughtExceptionHandler that chains to
 * whatever default handler was already set; it can also start ANR monitoring and a main-looper
 * heartbeat. The config and reporter live in static fields, so setUserId, putCustomInfo and
 * reportException do nothing until init has run, and a later init replaces them. reportException
 * builds the same kind of CrashEvent the uncaught handler builds, stamped with the current userId,
 * a copy of customInfo and the config's session id, and hands it to the reporter.
 */
package com.xh.libcommon.crashsight.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.xh.sdk.StringFog;

/**
 * CrashSight 主入口
 *
 * 使用方式：
 *   CrashSight.init(getApplicationContext(), "your-app-key");
 *
 * 自定义上报地址：
 *   CrashSight.init(getApplicationContext(), "your-app-key", reportUrl, true, true, 30, true);
 */
public class CrashSight {

    private CrashSight() {
    }

    /**
     * Shared state set by init and read by the static methods below, and by NetworkMonitor through
     * getConfig. All of it is null before init.
     */
    private static CrashSightConfig config;
    private static CrashReporter reporter;
    private static HeartbeatScheduler heartbeatScheduler;
    private static AnrMonitor anrMonitor;

    private static final String SDK_VERSION = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String DEFAULT_REPORT_URL = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String DEFAULT_HEARTBEAT_URL = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * 获取当前 SDK 版本号
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * 初始化 CrashSight（使用默认配置）
     * 默认上报地址、开启 ANR 采集、30秒心跳、关闭调试日志
     */
    public static void init(Context context, String appKey) {
        // Delegates with ANR collection on, a 30-second heartbeat and debug logging off.
        init(context, appKey, DEFAULT_REPORT_URL, true, true, 30, false);
    }

    /**
     * 初始化 CrashSight，可自定义上报地址、自动采集开关、心跳间隔、调试模式
     *
     * @param context           应用上下文
     * @param appKey            应用识别码（项目密钥）
     * @param reportUrl         异常上报接口地址
     * @param enableANR         是否开启 ANR 自动采集
     * @param enableOOM         OOM 监控开关（当前未使用）
     * @param heartbeatInterval 活跃心跳间隔（秒），传 0 关闭心跳
     * @param debug             调试模式（输出 Logcat 日志）
     */
    public static void init(Context context, String appKey, String reportUrl,
                            boolean enableANR, boolean enableOOM,
                            int heartbeatInterval, boolean debug) {
        // Rejects null, empty or whitespace-only keys before any state changes, so a failed call
        // leaves earlier config and handlers in place.
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }

        // Keeps only the application context, so an Activity passed in is not retained. A null
        // context throws NullPointerException here, after the key check.
        Context appContext = context.getApplicationContext();

        config = new CrashSightConfig.Builder()
                .appKey(appKey)
                .reportUrl(reportUrl)
                .heartbeatUrl(DEFAULT_HEARTBEAT_URL)
                .appVersion(PackageInfoHelper.getVersionName(appContext))
                .appBuild(String.valueOf(PackageInfoHelper.getVersionCode(appContext)))
                .heartbeatInterval(heartbeatInterval)
                .debug(debug)
                .build();

        reporter = new CrashReporter(config, appContext);
        // The previous default handler is read before ours is set and passed in. This lets the
        // original crash behaviour still run after reporting; reading it after setting would make
        // the handler chain to itself.
        Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashUncaughtExceptionHandler(config, reporter, defaultHandler));

        // 开启 ANR 自动采集
        if (enableANR) {
            anrMonitor = new AnrMonitor(config, reporter);
            anrMonitor.start();
        }

        // 开启心跳上报
        if (heartbeatInterval > 0) {
            heartbeatScheduler = new HeartbeatScheduler(config, reporter);
            heartbeatScheduler.start();
        }

        if (debug) {
            Log.d(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}) + appKey
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + SDK_VERSION);
        }
    }

    /**
     * 设置用户标识，后续所有异常将携带此 userId
     */
    public static void setUserId(String userId) {
        // Before init this is a silent no-op. The id is stored on the shared config and picked up
        // by every event built afterwards.
        if (config != null) {
            config.setUserId(userId);
        }
    }

    /**
     * 添加自定义信息，异常上报时一并上传
     */
    public static void putCustomInfo(String key, Object value) {
        // Writes into the config's ConcurrentHashMap, which throws NullPointerException on a null
        // key or value. Events copy the map when they are built, so later puts do not change
        // events already reported.
        if (config != null) {
            config.getCustomInfo().put(key, value);
        }
    }

    /**
     * 手动上报异常
     */
    public static void reportException(Throwable throwable) {
        // Ignored until init has created both config and reporter.
        if (config == null || reporter == null) return;

        CrashEvent event = new CrashEvent();
        event.setEventId(java.util.UUID.randomUUID().toString());
        event.setType(StringFog.decrypt(new byte[]{}, new byte[]{}));
        event.setPlatform(StringFog.decrypt(new byte[]{}, new byte[]{}));
        event.setAppVersion(config.getAppVersion());
        event.setAppBuild(config.getAppBuild());
        event.setOsVersion(StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.RELEASE
                + StringFog.decrypt(new byte[]{}, new byte[]{})
                + Build.VERSION.SDK_INT + StringFog.decrypt(new byte[]{}, new byte[]{}));
        event.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
        event.setDeviceBrand(Build.MANUFACTURER);

        String stackTrace = Log.getStackTraceString(throwable);
        // Caps the stack trace at 65535 characters and the message at 1024. A null message becomes
        // an empty string; for example, a 70000-character trace keeps only its first 65535
        // characters.
        event.setStackTrace(stackTrace.length() > 65535 ? stackTrace.substring(0, 65535) : stackTrace);
        event.setExceptionType(throwable.getClass().getSimpleName());
        String msg = throwable.getMessage();
        event.setExceptionMessage(msg != null ? (msg.length() > 1024 ? msg.substring(0, 1024) : msg) : "");
        event.setUserId(config.getUserId() != null ? config.getUserId() : "");
        // Custom info is attached only when non-empty, as a HashMap snapshot, so later
        // putCustomInfo calls do not alter this event.
        if (!config.getCustomInfo().isEmpty()) {
            event.setCustomInfo(new java.util.HashMap<String, Object>(config.getCustomInfo()));
        }

        // A new SimpleDateFormat is built per call because that class is not thread-safe and this
        // method may be called from any thread. The fixed time zone keeps timestamps independent
        // of the device zone.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), java.util.Locale.US);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone(StringFog.decrypt(new byte[]{}, new byte[]{})));
        event.setOccurredAt(sdf.format(new java.util.Date()));
        event.setSessionId(config.getSessionId());

        reporter.report(event);
    }

    /**
     * 启用 HTTP 请求监控（预留接口，当前版本无实际效果）
     */
    public static void enableNetworkMonitor() {
    }

    /**
     * 获取当前配置（供内部模块使用）
     */
    static CrashSightConfig getConfig() {
        // Package-private accessor used by NetworkMonitor; returns null before init.
        return config;
    }

}
