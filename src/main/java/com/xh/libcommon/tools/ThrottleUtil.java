package com.xh.libcommon.tools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Drops a repeat of the same action (same key) that comes within the interval of the last one let through. */
public class ThrottleUtil {
    private static final long INTERVAL_MS = 500L;
    private static final Map<String, Long> LAST = new HashMap<>();

    public static synchronized boolean shouldThrottle(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(key);
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        LAST.put(key, now);
        return false;
    }
}
