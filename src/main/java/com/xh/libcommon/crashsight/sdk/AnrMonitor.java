/*
 * Detects main-thread stalls by having a background daemon thread post a probe to the main Looper
 * that clears a shared timestamp, then sleep and check whether the probe has run. If the probe is
 * still pending after at least the threshold, it samples the main thread's stack. It reports a
 * CrashEvent through CrashReporter only when a frame matches a fixed set of method names or a
 * class-name fragment and the main thread is not RUNNABLE. pendingSince is written by both
 * threads, while reported is touched only by the monitor thread. Nothing is probed until start()
 * is called, and stop() ends the loop.
 */
package com.xh.libcommon.crashsight.sdk;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.xh.sdk.StringFog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * ANR 监控器（基于主线程阻塞检测）
 */
public class AnrMonitor {

    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * Equal to CHECK_INTERVAL_MS, so a probe still pending after one full sleep has normally
     * already reached the threshold.
     */
    private static final long ANR_THRESHOLD_MS = 5_000L;  // 5 秒无响应视为 ANR
    private static final long CHECK_INTERVAL_MS = 5_000L;

    private static final Set<String> BLOCK_METHODS;
    static {
        Set<String> s = new HashSet<>();
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        s.add(StringFog.decrypt(new byte[]{}, new byte[]{}));
        BLOCK_METHODS = Collections.unmodifiableSet(s);
    }

    private final CrashSightConfig config;
    private final CrashReporter reporter;
    /**
     * Volatile because start() and stop() write it from the caller's thread while the monitor loop
     * reads it.
     */
    private volatile boolean running = false;
    private Thread monitorThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 尚未被主线程执行的探测消息的投递时间，主线程执行后清零 */
    private volatile long pendingSince = 0;
    /** 本次阻塞已上报过，主线程恢复前不再重复上报 */
    private boolean reported = false;

    public AnrMonitor(CrashSightConfig config, CrashReporter reporter) {
        this.config = config;
        this.reporter = reporter;
    }

    public void start() {
        // A second start() while running returns here, so only one loop thread is created per run.
        if (running) return;
        running = true;

        monitorThread = new Thread(() -> {
            while (running) {
                try {
                    // A new probe is posted only after the previous one ran, so during a stall
                    // pendingSince keeps the first post time and the elapsed time grows each pass.
                    // For example, posted at 1000 with the main thread stuck, the check at 6000
                    // sees 5000 ms and inspects the stack.
                    if (pendingSince == 0) {
                        // Cleared only once the main thread has handled the last probe, which
                        // limits reporting to one event per stall.
                        reported = false;
                        pendingSince = SystemClock.uptimeMillis();
                        // Runs on the main thread; clearing pendingSince marks the main thread as
                        // responsive.
                        mainHandler.post(() -> pendingSince = 0);
                    }
                    Thread.sleep(CHECK_INTERVAL_MS);
                    checkAnr();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, StringFog.decrypt(new byte[]{}, new byte[]{}));

        // Daemon, so this thread alone does not keep the process alive.
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    public void stop() {
        running = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
    }

    private void checkAnr() {
        // 主线程在阈值内执行了探测消息，或本次阻塞已上报
        long since = pendingSince;
        // Returns when the probe ran, when this stall was already reported, or when less than
        // ANR_THRESHOLD_MS has passed since posting.
        if (since == 0 || reported || SystemClock.uptimeMillis() - since < ANR_THRESHOLD_MS) return;
        Thread mainThread = getMainThread();
        // If no thread with the expected name exists, no report is made for this pass.
        if (mainThread == null) return;

        // The single stack snapshot is used both for matching and for the report text, so the two
        // agree.
        StackTraceElement[] stack = mainThread.getStackTrace();
        boolean isBlocked = false;
        for (StackTraceElement frame : stack) {
            String methodName = frame.getMethodName();
            // A frame matches on an exact method name in BLOCK_METHODS or on a substring of its
            // class name.
            if (BLOCK_METHODS.contains(methodName)
                    || frame.getClassName().contains(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                isBlocked = true;
                break;
            }
        }

        // 主线程已阻塞超过阈值，且不在可执行状态、停在阻塞方法里，认为是 ANR
        if (isBlocked && mainThread.getState() != Thread.State.RUNNABLE) {
            StringBuilder sb = new StringBuilder(StringFog.decrypt(new byte[]{}, new byte[]{}));
            for (StackTraceElement frame : stack) {
                sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(frame.toString()).append("\n");
            }

            String stackStr = sb.toString();
            // Caps the stack text at 65535 characters.
            if (stackStr.length() > 65535) stackStr = stackStr.substring(0, 65535);

            CrashEvent event = new CrashEvent();
            event.setEventId(UUID.randomUUID().toString());
            event.setType(StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setPlatform(StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setAppVersion(config.getAppVersion());
            event.setAppBuild(config.getAppBuild());
            event.setOsVersion(StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.RELEASE + StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.SDK_INT + StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
            event.setDeviceBrand(Build.MANUFACTURER);
            event.setStackTrace(stackStr);
            event.setExceptionType(StringFog.decrypt(new byte[]{}, new byte[]{}));
            event.setExceptionMessage(StringFog.decrypt(new byte[]{}, new byte[]{}));
            // A null user id is sent as an empty string.
            event.setUserId(config.getUserId() != null ? config.getUserId() : "");
            // This assumes getCustomInfo() is non-null. The map is copied so later changes in
            // config do not affect the queued event.
            if (!config.getCustomInfo().isEmpty()) {
                event.setCustomInfo(new HashMap<>(config.getCustomInfo()));
            }
            // A new formatter is created on each call; Locale.US keeps digits and symbols
            // locale-independent.
            SimpleDateFormat sdf = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone(StringFog.decrypt(new byte[]{}, new byte[]{})));
            event.setOccurredAt(sdf.format(new Date()));
            event.setSessionId(config.getSessionId());

            reporter.report(event);
            // Set as soon as the event is queued, whatever the delivery outcome, so the same stall
            // is not reported twice.
            reported = true;

            if (config.isDebug()) {
                Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        }
    }

    /**
     * Returns the first live thread whose name equals a fixed string, or null if none matches.
     */
    private Thread getMainThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (StringFog.decrypt(new byte[]{}, new byte[]{}).equals(t.getName())) {
                return t;
            }
        }
        return null;
    }
}
