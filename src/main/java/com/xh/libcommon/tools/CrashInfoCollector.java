/*
 * Builds a text crash report from an uncaught exception, writes it to a per-app crash directory
 * and posts it to a server as key/value pairs sorted by key over HttpURLConnection. The installed
 * default handler saves the report first, then tries a blocking upload with a short timeout unless
 * the same fingerprint was uploaded in the last ten minutes, deletes the file on success,
 * schedules a rescan of all saved files and finally delegates to the previous handler. The
 * fingerprint is a digest of exception type, message and top frame; the last uploaded one and its
 * time are kept through SpUtils and shared by the crash path and the rescan. A static bounded
 * breadcrumb queue is appended to every report.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xh.sdk.StringFog;
import com.xh.libcommon.SDKConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfoCollector {
    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String SERVER_URL = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * 10 * 60 * 1000 = 600,000 ms; a fingerprint equal to the last uploaded one and younger than
     * this counts as a duplicate.
     */
    private static final long DEDUP_WINDOW_MS = 10 * 60 * 1000L;
    private static final String SP_KEY_LAST_FP = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String SP_KEY_LAST_FP_TS = StringFog.decrypt(new byte[]{}, new byte[]{});

    private String pid ;
    public String getPid() {

        // Recomputed on every call: the XHSDKConfig value wins when non-empty, otherwise the
        // ChannelConfig value is used, and the result overwrites the field; the gid, mid and p_mid
        // getters below follow the same pattern.
        pid = !TextUtils.isEmpty(XHSDKConfig.getXhPid())? XHSDKConfig.getXhPid(): ChannelConfig.getXhPid();
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    private String gid ;
    public String getGid() {

        gid = !TextUtils.isEmpty(XHSDKConfig.getXhGid())? XHSDKConfig.getXhGid(): ChannelConfig.getXhGid();

        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    private String mid;
    public String getMid() {

        mid = !TextUtils.isEmpty(XHSDKConfig.getXhMid())?XHSDKConfig.getXhMid(): ChannelConfig.getXhMid();

        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    private String p_mid;
    public String getP_mid() {

        p_mid = !TextUtils.isEmpty(XHSDKConfig.getXhPMid())? XHSDKConfig.getXhPMid() : ChannelConfig.getXhPMid();

        return p_mid;
    }

    public void setP_mid(String p_mid) {
        this.p_mid = p_mid;
    }

    private Context context;
    /**
     * Captured in setUpCrashHandler so crashes are still forwarded to whatever handler was
     * installed before; null when there was none.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Created lazily by initializeExecutorService and recreated if it has been shut down; runs the
     * background uploads started by uploadCrashLogs.
     */
    private ExecutorService executorService;
    private static final int DEFAULT_TIMEOUT_MS = 10_000; // 默认网络超时 10s
    /**
     * Shorter than DEFAULT_TIMEOUT_MS and used twice on the crash path: as the connect and read
     * timeout and as the latch wait, so the handler returns within roughly this bound.
     */
    private static final int CRASH_HANDLER_TIMEOUT_MS = 8_000; // 崩溃全局回调内的快速超时

    private static CrashInfoCollector instance;

    /**
     * Synchronized so concurrent first calls create a single instance; the application context is
     * stored, so the singleton does not hold on to an Activity passed in by the caller.
     */
    public static synchronized CrashInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new CrashInfoCollector(context.getApplicationContext());
        }
        return instance;
    }

    public CrashInfoCollector(Context context) {
        this.context = context;
    }

    // Breadcrumbs: keep recent events for crash context
    private static final int MAX_BREADCRUMBS = 200;
    /**
     * Static, so every instance shares one queue ordered oldest first; ArrayDeque is not
     * thread-safe, so all access goes through BREADCRUMB_LOCK.
     */
    private static final java.util.Deque<String> BREADCRUMBS = new java.util.ArrayDeque<>(MAX_BREADCRUMBS);
    private static final Object BREADCRUMB_LOCK = new Object();

    public static void addBreadcrumb(String tag, String message) {
        // Null or empty messages are dropped; a null or empty tag is replaced by a default tag.
        if (TextUtils.isEmpty(message)) return;
        String t = TextUtils.isEmpty(tag) ? StringFog.decrypt(new byte[]{}, new byte[]{}) : tag;
        String line = getNowForBreadcrumb() + StringFog.decrypt(new byte[]{}, new byte[]{}) + t + StringFog.decrypt(new byte[]{}, new byte[]{}) + message;
        synchronized (BREADCRUMB_LOCK) {
            // When full, the oldest entry is removed before appending, so the size never exceeds
            // 200; the 201st call drops the first line.
            if (BREADCRUMBS.size() >= MAX_BREADCRUMBS) BREADCRUMBS.pollFirst();
            BREADCRUMBS.offerLast(line);
        }
    }

    public static void addBreadcrumb(String message) {
        addBreadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}), message);
    }

    public void initializeExecutorService() {
        // A fixed pool of 3 threads means at most three uploads run at once; further submissions
        // queue.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(3);
        }
    }

    // 保存崩溃信息（写入应用专属目录）
    public void saveCrashInfo(String crashInfo) {
        String timestamp = getCurrentTimestamp();
        // 统一使用应用专属存储保存崩溃文件
        saveCrashInfoToPrivateFolder(crashInfo, timestamp);
    }

    private File getCrashDir() {
        // getExternalFilesDir returns null when external storage is unavailable, in which case a
        // subdirectory of the internal files dir is used instead.
        File dir = context.getExternalFilesDir(StringFog.decrypt(new byte[]{}, new byte[]{}));
        if (dir == null) {
            dir = new File(context.getFilesDir(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (!dir.exists()) {
            // A failed mkdirs is only logged; the directory is still returned, and later writes
            // into it fall into the IOException path.
            boolean ok = dir.mkdirs();
            if (!ok) {
                Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + dir.getAbsolutePath());
            }
        }
        return dir;
    }
    // 崩溃文件写入（仅私有目录）
    private File saveCrashInfoToPrivateFolder(String crashInfo, String timestamp) {
        File crashDir = getCrashDir();
        // The name is a prefix plus the timestamp plus a suffix; uploadCrashLogs only picks up
        // files starting with its own prefix string, so the two must stay consistent for saved
        // reports to be resent.
        File crashFile = new File(crashDir, StringFog.decrypt(new byte[]{}, new byte[]{}) + timestamp + StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Append mode: two reports produced within the same timestamp resolution end up in one
        // file, and the rescan then reads only the first fingerprint in it.
        try (FileOutputStream fos = new FileOutputStream(crashFile, true)) {
            fos.write(crashInfo.getBytes());
            fos.flush();
            Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + crashFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
        }
        // The File is returned even when the write failed, so callers check exists() before acting
        // on it.
        return crashFile;
    }

    // 设置 UncaughtExceptionHandler
    public void setUpCrashHandler() {
        initializeExecutorService();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            String crashInfo = buildCrashInfo(throwable);
            // 先本地保存，防止进程随即被系统终止
            File crashFile = saveCrashInfoToPrivateFolder(crashInfo, getCurrentTimestamp());

            // 优先快速上传（带超时）；失败则保留本地文件并尝试普通上报链路
            try {
                String fp = buildCrashFingerprint(throwable);
                boolean uploaded = false;
                // A duplicate skips the upload but leaves its file on disk; the uploadCrashLogs
                // call below sees the same fingerprint inside the window and deletes it.
                if (!isDuplicateFingerprint(fp)) {
                    uploaded = uploadCrashNowBlocking(crashInfo, CRASH_HANDLER_TIMEOUT_MS);
                    if (uploaded) {
                        markFingerprintUploaded(fp);
                    }
                } else {
                    Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + fp);
                }
                // The file is deleted only after a confirmed upload; otherwise it stays for the
                // rescan and for the rescan at the next setUpCrashHandler.
                if (uploaded) {
                    // 上传成功后，删除本次落盘的崩溃文件，避免重复上传
                    if (crashFile != null && crashFile.exists()) {
                        if (!crashFile.delete()) {
                            Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + crashFile.getAbsolutePath());
                        }
                    }
                }
                // 无论上传结果如何，尝试调度普通上传作为兜底（扫盘去重后上传）
                uploadCrashLogs();
            } catch (Exception e) {
                // Any exception from the upload steps is logged here so the previous handler below
                // is still reached.
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            }

            // 交给系统/原有处理器继续处理
            if (previousHandler != null) {
                // Forwarded regardless of upload outcome; with no previous handler this lambda
                // simply returns.
                previousHandler.uncaughtException(thread, throwable);
            }
        });

        // 启动时尝试补传历史未上报崩溃文件
        uploadCrashLogs();
    }

    // 崩溃时快速阻塞上传，返回是否成功
    private boolean uploadCrashNowBlocking(final String crashInfo, final int timeoutMs) {
        // The latch and a one-element array pass the result out of the worker thread, since a
        // lambda cannot assign a local variable.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        final boolean[] success = new boolean[]{false};
        // A separate thread lets the wait be bounded: if the latch times out, false is returned
        // even though the worker may still finish its request.
        Thread t = new Thread(() -> {
            try {
                android.os.StrictMode.ThreadPolicy old = android.os.StrictMode.getThreadPolicy();
                // The worker's StrictMode policy is rebuilt from its current one with network
                // access permitted, so the request is not rejected by a policy that forbids
                // network.
                android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder(old).permitNetwork().build());
                success[0] = uploadFileToServer(crashInfo, timeoutMs);
            } catch (Throwable ignore) {
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), ignore);
            } finally {
                latch.countDown();
            }
        }, StringFog.decrypt(new byte[]{}, new byte[]{}));
        t.start();
        try {
            // Returns on countDown or after the timeout; which one happened is not checked, and
            // success[0] stays false in the timeout case.
            latch.await(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        return success[0];
    }

    /**
     * Sections are appended in a fixed order; the fingerprint must stay on its own line after its
     * marker, because extractFingerprintFromContent reads from the marker to the next newline when
     * files are rescanned. The app info part is appended only when AppUtils.getAppInfo() is
     * non-null.
     */
    public String buildCrashInfo(Throwable throwable) {

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        throwable.printStackTrace(printWriter);

        StringBuilder crashInfo = new StringBuilder();
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(getCurrentTime()).append("\n");
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(getHardwareInfo()).append("\n");
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(AppUtils.getAppInfo() == null ? "" : AppUtils.getAppInfo().toString() + StringFog.decrypt(new byte[]{}, new byte[]{}) + SDKConfig.SDK_VERSION).append("\n\n");
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(getAndroidVersion()).append("\n");
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(throwable.getMessage()).append("\n");
        // 回填指纹
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(buildCrashFingerprint(throwable)).append("\n");
        // 附加面包屑（最近关键事件）
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(getBreadcrumbsDump());
        // printStackTrace writes the full trace including any cause chain, so the report holds
        // more than the top frame used in the fingerprint.
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(stringWriter.toString());
        crashInfo.append(StringFog.decrypt(new byte[]{}, new byte[]{}));

        return crashInfo.toString();
    }



    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), Locale.getDefault());
        return sdf.format(new Date());
    }

    private static String getNowForBreadcrumb() {
        // Static because the static addBreadcrumb needs it; a new SimpleDateFormat per call avoids
        // sharing that non-thread-safe class across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), Locale.getDefault());
        return sdf.format(new Date());
    }

    private String getBreadcrumbsDump() {
        StringBuilder sb = new StringBuilder();
        // Holding the lock while iterating keeps a concurrent addBreadcrumb from changing the
        // deque mid-loop, which would throw ConcurrentModificationException.
        synchronized (BREADCRUMB_LOCK) {
            for (String s : BREADCRUMBS) {
                sb.append(s).append("\n");
            }
        }
        return sb.toString();
    }

    private String getHardwareInfo() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.BRAND + StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.MODEL + StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.MANUFACTURER;
    }

    private String getAndroidVersion() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.RELEASE + StringFog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.SDK_INT + StringFog.decrypt(new byte[]{}, new byte[]{});
    }

    private String getCurrentTimestamp() {
        // Used in crash file names, so its resolution decides whether two reports share one file.
        SimpleDateFormat sdf = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}), Locale.getDefault());
        return sdf.format(new Date());
    }

    private String buildCrashFingerprint(Throwable throwable) {
        // A null throwable gets a fixed fingerprint, so all such reports dedupe against each
        // other.
        if (throwable == null) return StringFog.decrypt(new byte[]{}, new byte[]{});
        String type = throwable.getClass().getName();
        String msg = throwable.getMessage();
        StackTraceElement[] frames = throwable.getStackTrace();
        // Only the top frame is used, so the same type and message thrown at the same frame
        // through different call paths share a fingerprint; a null message concatenates as "null".
        String top = (frames != null && frames.length > 0) ? frames[0].toString() : StringFog.decrypt(new byte[]{}, new byte[]{});
        String raw = type + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + StringFog.decrypt(new byte[]{}, new byte[]{}) + top;
        return md5(raw);
    }

    private boolean isDuplicateFingerprint(String fingerprint) {
        // An empty fingerprint is never a duplicate, so files without a fingerprint line are
        // always uploaded.
        if (TextUtils.isEmpty(fingerprint)) return false;
        long now = System.currentTimeMillis();
        // Defaults of "" and 0 apply when nothing is stored; the long cast requires SpUtils to
        // return a Long for the timestamp key.
        String lastFp = (String) SpUtils.getValue(SP_KEY_LAST_FP, "");
        long lastTs = (long) SpUtils.getValue(SP_KEY_LAST_FP_TS, 0L);
        // Example: last upload stored at 1,000,000 ms; at 1,500,000 the gap 500,000 is below
        // 600,000, a duplicate; at 1,700,000 the gap 700,000 is not. Only the single latest
        // fingerprint is kept, so crashes A, B, A all upload.
        return fingerprint.equals(lastFp) && (now - lastTs) < DEDUP_WINDOW_MS;
    }

    private void markFingerprintUploaded(String fingerprint) {
        if (TextUtils.isEmpty(fingerprint)) return;
        // Stored as two separate writes: the fingerprint and the time of this upload, read back by
        // isDuplicateFingerprint.
        SpUtils.putValue(SP_KEY_LAST_FP, fingerprint);
        SpUtils.putValue(SP_KEY_LAST_FP_TS, System.currentTimeMillis());
    }

    private String extractFingerprintFromContent(String content) {
        if (TextUtils.isEmpty(content)) return "";
        String marker = StringFog.decrypt(new byte[]{}, new byte[]{});
        // Only the first marker is used; trim also strips a trailing carriage return.
        int idx = content.indexOf(marker);
        if (idx < 0) return "";
        int start = idx + marker.length();
        int end = content.indexOf('\n', start);
        // A marker on the last line with no newline after it reads to the end of the content.
        if (end < 0) end = content.length();
        return content.substring(start, end).trim();
    }

    private String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance(StringFog.decrypt(new byte[]{}, new byte[]{}));
            // Each digest byte is formatted on its own and concatenated; the digest of identical
            // input is identical, which is what deduplication relies on.
            byte[] digest = md.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(StringFog.decrypt(new byte[]{}, new byte[]{}), b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            // Fallback when the algorithm is unavailable: a decimal hash code, stable for the same
            // input but shaped differently from a digest string.
            return String.valueOf(s.hashCode());
        }
    }

    public void uploadCrashLogs() {
        initializeExecutorService();
        File crashDir = getCrashDir();
        // listFiles returns null if the directory is missing or cannot be read, in which case
        // nothing is uploaded.
        File[] crashFiles = crashDir.listFiles((dir, name) -> name.startsWith(StringFog.decrypt(new byte[]{}, new byte[]{})));

        if (crashFiles != null) {
            for (File file : crashFiles) {
                try {
                    String fileContent = readFileContent(file);
                    String fp = extractFingerprintFromContent(fileContent);
                    // Files whose fingerprint was uploaded within the window are deleted without
                    // sending.
                    if (isDuplicateFingerprint(fp)) {
                        Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + fp);
                        if (!file.delete()) {
                            Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + file.getAbsolutePath());
                        }
                    } else {
                        // Upload runs on the executor and marks the fingerprint only afterwards,
                        // so two files with the same fingerprint in one scan are both submitted.
                        uploadFileToServerAsync(fileContent, file, fp);
                    }
                } catch (IOException e) {
                    Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + file.getName(), e);
                }
            }
        }
    }

    private String readFileContent(File file) throws IOException {
        StringBuilder content = new StringBuilder();
        // readLine drops line terminators and each line is re-appended with "\n", so "\r\n"
        // becomes "\n" and the last line always gains a newline.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        }
        return content.toString();
    }

    private void uploadFileToServerAsync(String fileContent, File file, String fingerprint) {
        initializeExecutorService();
        // 使用线程池来处理上传任务
        executorService.submit(() -> {
            // Background uploads use the longer default timeout, since no crash handler is waiting
            // on them.
            boolean success = uploadFileToServer(fileContent, DEFAULT_TIMEOUT_MS);
            if (success) {
                Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}));
                // 记录为已上传
                markFingerprintUploaded(fingerprint);
                // 当上传成功时，删除本地保存的日志文件
                if (!file.delete()) {
                    Log.w(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + file.getAbsolutePath());
                }
            } else {
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) );
            }
        });
    }

    private boolean uploadFileToServer(String fileContent) {
        return uploadFileToServer(fileContent, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Returns true only when the HTTP status is 200 and the JSON body holds an integer field equal
     * to 200; every other path, including thrown IOExceptions, returns false.
     */
    private boolean uploadFileToServer(String fileContent, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(SERVER_URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(StringFog.decrypt(new byte[]{}, new byte[]{}));
            connection.setDoOutput(true);
            // The timeout applies separately to connecting and to each read wait, not to the
            // request as a whole.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestProperty(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}));

            HashMap<String, String> maps =new HashMap<>();
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}),getPid());
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}),getGid());
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}),getP_mid());
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKConfig.SDK_VERSION);
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}),getMid());

            // Only the report text is URL-encoded here; the id values and SDK version go into the
            // body as they are.
            maps.put(StringFog.decrypt(new byte[]{}, new byte[]{}), URLEncoder.encode(fileContent,StringFog.decrypt(new byte[]{}, new byte[]{})));
            // 获取要上传的数据（文件内容）
            String data = getDatasUrl(maps);
            Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) +data);
            // 将数据写入请求体
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = data.getBytes(StringFog.decrypt(new byte[]{}, new byte[]{}));
                os.write(input, 0, input.length);
            }

            // 获取服务器响应
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();

            Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + responseCode);
            Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + responseMessage);
            // 检查服务器响应
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    Log.d(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + response.toString()); // 打印服务器响应内容

                    try {
                        // A non-JSON body or a missing field throws JSONException, which is
                        // swallowed, so control reaches the false return below.
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        int code = jsonObject.getInt(StringFog.decrypt(new byte[]{}, new byte[]{}));
                        return code == 200;
                    } catch (JSONException e) {

                    }
                }
            } else {
                Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}) + responseCode + StringFog.decrypt(new byte[]{}, new byte[]{}) + responseMessage);
            }
            return false;
        }catch (ConnectException | SocketTimeoutException e) {
            Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, StringFog.decrypt(new byte[]{}, new byte[]{}), e);
            return false;
        }
        finally {
            // Disconnecting in finally releases the connection on every path, including early
            // returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keys are sorted so the body has a stable order, e.g. {b=2, a=1} yields a's pair then b's.
     * Each non-null value is written as key, separator, value and terminator, so the terminator
     * also follows the last pair; null values are skipped together with their key.
     */
    public static String getDatasUrl(HashMap<String, String> map) {
        Set<String> set = map.keySet();
        List<String> list = new ArrayList<>(set);
        Collections.sort(list);
        StringBuilder buider = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            String key = list.get(i);
            Object val = map.get(list.get(i));
            if (null != val) {
                buider.append(key)
                        .append(StringFog.decrypt(new byte[]{}, new byte[]{}))
                        .append(val)
                        .append(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        }
        return buider.toString();
    }
}
