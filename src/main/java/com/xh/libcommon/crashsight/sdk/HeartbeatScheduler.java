/*
 * Posts a repeating Runnable on the main looper that calls CrashReporter.heartbeat every
 * heartbeatInterval seconds, with the first call one interval after start. The volatile running
 * flag blocks double starts and lets stop cancel a tick that was already dequeued.
 */
package com.xh.libcommon.crashsight.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xh.sdk.StringFog;

/**
 * 心跳上报定时器（基于 Handler）
 * 每隔 N 秒上报一次心跳事件
 */
public class HeartbeatScheduler {

    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});

    private final CrashSightConfig config;
    private final CrashReporter reporter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running = false;

    public HeartbeatScheduler(CrashSightConfig config, CrashReporter reporter) {
        this.config = config;
        this.reporter = reporter;
    }

    public void start() {
        if (running) return;
        running = true;
        // The interval is multiplied as a long so large second counts do not overflow int; 30
        // gives 30000 ms.
        handler.postDelayed(runnable, config.getHeartbeatInterval() * 1000L);
        if (config.isDebug()) {
            Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + config.getHeartbeatInterval() + StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(runnable);
    }

    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A tick already dispatched when stop was called sees running as false and neither
            // reports nor reposts.
            if (!running) return;

            reporter.heartbeat();

            // Reposting after the heartbeat makes each gap the interval plus the heartbeat's own
            // run time on the main thread.
            handler.postDelayed(this, config.getHeartbeatInterval() * 1000L);
        }
    };
}
