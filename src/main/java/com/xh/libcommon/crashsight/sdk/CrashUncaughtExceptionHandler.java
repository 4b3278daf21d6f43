/*
 * Default uncaught-exception handler that turns a crashing thread's Throwable into a CrashEvent
 * and hands it to CrashReporter. It then forwards the same thread and throwable to the handler
 * installed before it. The event carries the shared config's app version, userId, a snapshot of
 * customInfo and the session id, plus device and OS fields from Build. Reporting runs inside try
 * so an Exception while building or sending the event is swallowed, and the finally block still
 * runs the previous handler.
 */
package com.xh.libcommon.crashsight.sdk;

import android.os.Build;
import android.util.Log;

import com.xh.sdk.StringFog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * 捕获 Java 层未处理异常，采集后上报，并调用原默认处理器
 */
public class CrashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});

    private final CrashSightConfig config;
    private final CrashReporter reporter;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * defaultHandler may be null when no handler was set before; in that case nothing is chained
     * after reporting.
     */
    public CrashUncaughtExceptionHandler(CrashSightConfig config, CrashReporter reporter, Thread.UncaughtExceptionHandler defaultHandler) {
        this.config = config;
        this.reporter = reporter;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // 采集异常信息
            StringWriter sw = new StringWriter();
            // Printing through a PrintWriter into a StringWriter yields the full printStackTrace
            // text, including causes.
            e.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();

            // 截断堆栈，防止超长
            if (stackTrace.length() > 65535) {
                // Example: a 100000-character trace is cut to its first 65535 characters.
                stackTrace = stackTrace.substring(0, 65535);
            }

            CrashEvent event = new CrashEvent();
            event.setEventId(UUID.randomUUID().toString());
            event.setType(StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setPlatform(StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setAppVersion(config.getAppVersion());
            event.setAppBuild(config.getAppBuild());
            event.setOsVersion(StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.RELEASE
                    + StringFog.decrypt(new byte[]{}, new byte[]{})
                    + Build.VERSION.SDK_INT + StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
            event.setDeviceBrand(Build.MANUFACTURER);
            event.setStackTrace(stackTrace);
            event.setExceptionType(e.getClass().getSimpleName());
            String msg = e.getMessage();
            // Messages over 1024 characters keep their first 1024. A null message becomes an empty
            // string, so the field is never null.
            event.setExceptionMessage(msg != null ? (msg.length() > 1024 ? msg.substring(0, 1024) : msg) : "");
            event.setUserId(config.getUserId() != null ? config.getUserId() : "");
            if (!config.getCustomInfo().isEmpty()) {
                event.setCustomInfo(new java.util.HashMap<String, Object>(config.getCustomInfo()));
            }
            // The formatter is built per crash, not shared, since SimpleDateFormat is not
            // thread-safe and crashes can occur on any thread.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), java.util.Locale.US);
            sdf.setTimeZone(java.util.TimeZone.getTimeZone(StringFog.decrypt(new byte[]{}, new byte[]{})));
            event.setOccurredAt(sdf.format(new java.util.Date()));
            event.setSessionId(config.getSessionId());

            // Reported before the default handler runs, because on Android that handler usually
            // ends the process.
            reporter.report(event);

            if (config.isDebug()) {
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            }

        } catch (Exception ex) {
            if (config.isDebug()) {
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), ex);
            }
        } finally {
            // 调用原默认处理器
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
