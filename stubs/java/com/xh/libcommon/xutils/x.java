// Stand-in for the maker's copy of the xUtils HTTP library: x.http() sends a form request off the
// main thread with HttpURLConnection and answers its callback on the main thread.
package com.xh.libcommon.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.xh.libcommon.xutils.common.Callback;
import com.xh.libcommon.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        private static Application app;

        public static void init(Application application) {
            app = application;
        }
    }

    public static class HttpManager {
        private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        });
        private final Handler main = new Handler(Looper.getMainLooper());

        /**
         * Returns nothing, so a request cannot be cancelled and onCancelled is never called;
         * xUtils' get and post return a Cancelable for that.
         */
        public void get(RequestParams params, Callback.CommonCallback<String> callback) {
            request("GET", params, callback);
        }

        public void post(RequestParams params, Callback.CommonCallback<String> callback) {
            request("POST", params, callback);
        }

        private void request(String method, RequestParams params, Callback.CommonCallback<String> callback) {
            pool.execute(() -> {
                String result = null;
                Throwable error = null;
                try {
                    result = send(method, params);
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final String body = result;
                final Throwable ex = error;
                main.post(() -> {
                    try {
                        if (ex == null) {
                            callback.onSuccess(body);
                        } else {
                            // isOnCallback is always false here, and an exception thrown by
                            // onSuccess itself is not passed to onError; xUtils hands such an
                            // error to onError with isOnCallback true.
                            callback.onError(ex, false);
                        }
                    } finally {
                        callback.onFinished();
                    }
                });
            });
        }

        private static String send(String method, RequestParams params) throws IOException {
            String form = encode(params.getBodyParams());
            String uri = params.getUri();
            if ("GET".equals(method) && !form.isEmpty()) {
                uri += (uri.contains("?") ? "&" : "?") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            try {
                conn.setRequestMethod(method);
                conn.setConnectTimeout(15_000);
                conn.setReadTimeout(15_000);
                if ("POST".equals(method)) {
                    byte[] body = form.getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body);
                    }
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                    return out.toString(StandardCharsets.UTF_8.name());
                }
            } finally {
                conn.disconnect();
            }
        }

        private static String encode(Map<String, String> fields) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString();
        }
    }
}
