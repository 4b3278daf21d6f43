/*
 * Sends crash events and heartbeats as JSON HTTP requests on a single daemon worker, so callers
 * never block on the network and requests go out one at a time in submission order. report()
 * serializes a CrashEvent by hand through eventToJson, appendField and escapeJson, then hands the
 * body to postJson. heartbeat() builds a small body around the escaped user id. postJson applies
 * timeouts, adds a header carrying the app key, streams a fixed-length UTF-8 body and returns the
 * HTTP status. Each task catches its own exceptions: report logs them in debug mode, while
 * heartbeat drops them.
 */
package com.xh.libcommon.crashsight.sdk;

import android.content.Context;
import android.util.Log;

import com.xh.sdk.StringFog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 崩溃上报器
 */
public class CrashReporter {

    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Together these two timeouts can hold the single worker for about 25 seconds on a stalled
     * server, delaying every queued request behind it.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;

    private final CrashSightConfig config;
    private final ExecutorService executor;

    public CrashReporter(CrashSightConfig config, Context context) {
        this.config = config;
        // 单线程执行器，保证按顺序上报
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, StringFog.decrypt(new byte[]{}, new byte[]{}));
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * 异步上报崩溃事件
     */
    public void report(CrashEvent event) {
        // The returned Future is ignored, so failures are visible only through the catch block
        // inside the task.
        executor.submit(() -> {
            try {
                String json = eventToJson(event);
                // The status code is only logged; a non-2xx response is neither retried nor
                // treated as an error.
                int responseCode = postJson(config.getReportUrl(), json);
                if (config.isDebug()) {
                    Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + responseCode);
                }
            } catch (Exception e) {
                if (config.isDebug()) {
                    Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
                }
            }
        });
    }

    /**
     * 上报心跳
     */
    public void heartbeat() {
        executor.submit(() -> {
            try {
                // A null user id becomes an empty string before escaping.
                String json = StringFog.decrypt(new byte[]{}, new byte[]{})
                        + escapeJson(config.getUserId() != null ? config.getUserId() : "")
                        + StringFog.decrypt(new byte[]{}, new byte[]{});
                int responseCode = postJson(config.getHeartbeatUrl(), json);
                if (config.isDebug()) {
                    Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + responseCode);
                }
            } catch (Exception ignored) {
            }
        });
    }

    private int postJson(String urlStr, String json) throws Exception {
        HttpURLConnection conn = null;
        try {
            // A malformed or null URL throws here, and the exception propagates to the submitting
            // task's catch block.
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(StringFog.decrypt(new byte[]{}, new byte[]{}));
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestProperty(StringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFog.decrypt(new byte[]{}, new byte[]{}));

            conn.setRequestProperty(StringFog.decrypt(new byte[]{}, new byte[]{}), config.getAppKey());

            // The length is counted in bytes, not characters, because fixed-length mode needs the
            // exact byte count. For example, "é" is one char but two UTF-8 bytes.
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Declares the body length up front, so the body is streamed instead of buffered and
            // the Content-Length header is set.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();

            // Reading the status completes the request and is subject to READ_TIMEOUT_MS.
            return conn.getResponseCode();
        } finally {
            // Runs on both success and exception, so the connection is always released.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Writes the string fields in a fixed order through appendField, then the optional numeric
     * fields, then the two booleans, which are always present. The custom-info block goes last,
     * followed by the closing brace.
     */
    private String eventToJson(CrashEvent e) {
        // 手动构建 JSON
        StringBuilder sb = new StringBuilder(1024);
        sb.append('{');
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getEventId());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getType());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getPlatform());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getAppVersion());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getAppBuild());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getOsVersion());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getDeviceModel());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getDeviceBrand());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getDeviceFingerprint());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getStackTrace());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getExceptionType());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getExceptionMessage());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getUserId());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getOccurredAt());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getNetworkType());
        appendField(sb, StringFog.decrypt(new byte[]{}, new byte[]{}), e.getSessionId());

        // Each of these three is written only when non-null and is always followed by a comma,
        // because a boolean field always comes after them.
        if (e.getMemoryTotalMb() != null) sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(e.getMemoryTotalMb()).append(',');
        if (e.getMemoryFreeMb() != null) sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(e.getMemoryFreeMb()).append(',');
        if (e.getBatteryLevel() != null) sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(e.getBatteryLevel()).append(',');
        sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(e.isRooted()).append(',');
        // The last fixed field has no trailing comma; the custom-info block appends its own
        // leading text.
        sb.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(e.isEmulator());

        // customInfo
        if (e.getCustomInfo() != null && !e.getCustomInfo().isEmpty()) {
            sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
            boolean first = true;
            for (Map.Entry<String, Object> entry : e.getCustomInfo().entrySet()) {
                // A comma goes before every entry except the first.
                if (!first) sb.append(',');
                sb.append('"').append(escapeJson(entry.getKey())).append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                Object val = entry.getValue();
                // Numbers are written unquoted. Everything else goes through String.valueOf and is
                // quoted, so a null value becomes the quoted text "null". For example, {count=3,
                // tag=null} gives count as 3 and tag as "null".
                if (val instanceof Number) {
                    sb.append(val);
                } else {
                    sb.append('"').append(escapeJson(String.valueOf(val))).append('"');
                }
                first = false;
            }
            sb.append('}');
        }

        sb.append('}');
        return sb.toString();
    }

    /**
     * The key is written unescaped, so only fixed key strings should be passed. A null value
     * writes the key with a different suffix instead of a value, so every string field key always
     * appears.
     */
    private void appendField(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append('"').append(key).append(StringFog.decrypt(new byte[]{}, new byte[]{}))
                    .append(escapeJson(value))
                    .append(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            sb.append('"').append(key).append(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Returns an empty string for null. Quote, backslash, newline, carriage return and tab each
     * get a fixed replacement, and other characters below 32 are formatted from their numeric
     * code. Everything else, including non-ASCII, is copied unchanged and relies on the UTF-8
     * encoding in postJson.
     */
    private static String escapeJson(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    break;
                case '\\':
                    sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    break;
                case '\n':
                    sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    break;
                case '\r':
                    sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    break;
                case '\t':
                    sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    break;
                default:
                    // Covers the remaining control characters; for example, char 1 is passed to
                    // the format string as the int 1.
                    if (c < 32) {
                        sb.append(String.format(StringFog.decrypt(new byte[]{}, new byte[]{}), (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
