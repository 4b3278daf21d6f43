/*
 * Decides at start-up whether to offer a newer app build, and otherwise prepares the game's
 * content archive while a BootBar shows progress. check fetches a JSON manifest from
 * BuildConfig.ORIGIN on a worker thread. It then either shows an update dialog or downloads,
 * hash-checks and opens the resources zip as a GameFiles. That GameFiles becomes the WebView's
 * client before the ready callback runs. ui() drops posted work once close() cancels or the
 * activity ends, and a failure turns the bar into a tap-to-retry control.
 */
package local.sanguo.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

final class ClientUpdate {
    private final Activity host;
    private final WebView game;
    private final Runnable ready;
    final BootBar bar;
    private final PackageInfo installed;
    /**
     * close() sets this on the UI thread while the worker and its download loop read it, which is
     * why it is volatile.
     */
    private volatile boolean cancelled;
    private AlertDialog prompt;
    private GameFiles active;
    ClientUpdate(Activity host, WebView game, Runnable ready) {
        this.host = host; this.game = game; this.ready = ready;
        try { installed = host.getPackageManager().getPackageInfo(host.getPackageName(), 0); }
        catch (PackageManager.NameNotFoundException e) { throw new IllegalStateException(e); }
        bar = new BootBar(host);
    }

    /**
     * Sets cancelled first so the worker and any queued ui() tasks stop, then tears down the
     * dialog, the bar and the open archive.
     */
    void close() {
        cancelled = true; if (prompt != null) prompt.dismiss(); bar.clear();
        if (active != null) try { active.close(); } catch (IOException ignored) {}
    }

    private boolean alive() { return !cancelled && !host.isFinishing() && !host.isDestroyed(); }
    private void ui(Runnable r) { host.runOnUiThread(() -> { if (alive()) r.run(); }); }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.ORIGIN + path).openConnection();
        // Redirects are not followed, so a redirect fails the 200 checks; identity encoding keeps
        // Content-Length comparable with the byte count that download() checks.
        c.setConnectTimeout(5000); c.setReadTimeout(15000); c.setInstanceFollowRedirects(false);
        c.setUseCaches(false); c.setRequestProperty("Accept-Encoding", "identity"); return c;
    }

    private JSONObject manifest() throws Exception {
        HttpURLConnection c = open("latest.json?build=" + installed.versionCode);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096]; int read;
                while ((read = in.read(buffer)) != -1) {
                    if (out.size() + read > 32768) throw new IOException();
                    out.write(buffer, 0, read);
                }
                JSONObject manifest = new JSONObject(out.toString("UTF-8"));
                // A key holding JSON null still passes this check, and optJSONObject in check then
                // treats it as absent.
                if (manifest.getInt("schema") != 1 || !manifest.has("android") || !manifest.has("resources"))
                    throw new IOException();
                return manifest;
            }
        } finally { c.disconnect(); }
    }

    void check() { check(-1); }

    private void check(int skippedCode) {
        bar.set("", 4);
        new Thread(() -> {
            try {
                JSONObject manifest = manifest();
                JSONObject app = manifest.optJSONObject("android");
                if (app != null && app.getInt("code") > installed.versionCode) {
                    int code = app.getInt("code"); String mode = app.getString("mode");
                    boolean forced = "forced".equals(mode);
                    if (!forced && !"optional".equals(mode)) throw new IOException();
                    // An optional update skipped via check(code) is not offered again, so the flow
                    // falls through to resources; a forced update ignores the skip.
                    if (forced || skippedCode != code) {
                        URI uri = new URI(app.getString("downloadUrl"));
                        // Only https URLs that have a host and carry no user info or fragment
                        // reach the browser intent.
                        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null || uri.getFragment() != null)
                            throw new IOException();
                        ui(() -> offer(code, forced, Uri.parse(uri.toASCIIString())));
                        return;
                    }
                }
                JSONObject content = manifest.optJSONObject("resources");
                // Without resources the target defaults to 466 and no archive is used. Listed
                // content needs a code above 466 and a minCode no higher than the installed
                // versionCode.
                int target = content == null ? 466 : content.getInt("code");

                ui(() -> bar.set("", 12));
                File directory = new File(host.getFilesDir(), "game-releases");
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                File archive = null; GameFiles files = null;
                if (content != null) {
                    if (target <= 466 || content.getInt("minCode") > installed.versionCode) throw new IOException();
                    archive = new File(directory, hash(content) + ".zip");
                    // A cached zip named by its hash is reused only when its length equals the
                    // manifest size.
                    if (!archive.isFile() || archive.length() != content.getLong("size")) download(content, archive);
                }
                try { if (archive != null) files = new GameFiles(archive); }
                catch (IOException e) { if (archive != null) archive.delete(); throw e; }
                // If close() ran meanwhile, nothing owns the new archive yet, so it is closed
                // here.
                if (cancelled) { if (files != null) files.close(); return; }
                File[] cached = directory.listFiles();
                // Deletes every other .zip file, and any .part file older than one hour (3,600,000
                // ms).
                if (cached != null) for (File file : cached) if (!file.equals(archive)
                    && (file.getName().endsWith(".zip") || (file.getName().endsWith(".part")
                    && file.lastModified() < System.currentTimeMillis() - 3_600_000))) file.delete();
                // These are effectively final copies for the lambda; ready shadows the field,
                // hence ClientUpdate.this.ready below.
                GameFiles ready = files;
                int readyCode = target;
                host.runOnUiThread(() -> {
                    // An archive that was never handed to active must be closed here when the
                    // activity is already gone.
                    if (!alive()) { if (ready != null) try { ready.close(); } catch (IOException ignored) {} return; }
                    active = ready; if (ready != null) game.setWebViewClient(ready); bar.set("", 65);
                    Log.i("GameUpdate", "Ready R" + readyCode); ClientUpdate.this.ready.run(); bar.watch(game);
                });
            } catch (Exception e) {
                // Any failure, from a rejected manifest to a hash mismatch, becomes a tap-to-retry
                // that keeps the same skipped code.
                ui(() -> bar.retry(() -> check(skippedCode)));
            }
        }, "game-version").start();
    }

    private String hash(JSONObject content) throws Exception {
        String hash = content.getString("sha256");
        if (!hash.matches("")) throw new IOException();
        return hash;
    }

    private void download(JSONObject content, File target) throws Exception {
        long size = content.getLong("size");
        // The size must lie between 1 byte and 768 MiB (768 << 20 = 805,306,368 bytes).
        if (size < 1 || size > 768L << 20) throw new IOException();
        String expected = hash(content);
        File temporary = File.createTempFile("update-", ".part", target.getParentFile());
        HttpURLConnection c = open(expected + ".zip");
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK || c.getContentLengthLong() != size) throw new IOException();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            long copied = 0; int lastPercent = -1;
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(temporary)) {
                byte[] buffer = new byte[64 * 1024]; int read;
                while ((read = in.read(buffer)) != -1) {
                    copied += read;
                    // Stops as soon as the body exceeds the declared size or close() cancels,
                    // rather than after the full transfer.
                    if (cancelled || copied > size) throw new IOException();
                    out.write(buffer, 0, read); sha.update(buffer, 0, read);
                    // Progress is posted only when the whole percent changes, e.g. 1,000,000 of
                    // 4,000,000 bytes gives 25, so there are at most 101 posts.
                    int percent = (int) (copied * 100 / size);
                    if (percent != lastPercent) { final int value = percent; ui(() -> bar.download(value)); lastPercent = percent; }
                }
                out.getFD().sync();
            }
            StringBuilder actual = new StringBuilder();
            // Adding 256 and then dropping the first character gives two hex digits per byte, e.g.
            // 0x0a becomes 10a and then 0a.
            for (byte b : sha.digest()) actual.append(Integer.toHexString((b & 0xff) + 256).substring(1));
            if (copied != size || !expected.equals(actual.toString()) || cancelled) throw new IOException();
            if (!temporary.renameTo(target)) throw new IOException();
        } finally { c.disconnect(); temporary.delete(); }
    }

    private void offer(int code, boolean forced, Uri uri) {
        bar.set("", 10);
        AlertDialog.Builder dialog = new AlertDialog.Builder(host).setTitle("")
            .setMessage(forced ? "" : "\u6e38\u620f\u6709\u66f4\u65b0\uff0c\u662f\u5426\u73b0\u5728\u4e0b\u8f7d\uff1f")
            .setCancelable(false).setPositiveButton("", null);
        // A forced update allows only quitting or checking again. An optional update can be
        // skipped, which re-runs check with that code so the same build is not offered again.
        if (forced) dialog.setNegativeButton("", (a, b) -> host.finish()).setNeutralButton("", (a, b) -> check());
        else dialog.setNegativeButton("", (a, b) -> check(code));
        // The positive listener is replaced after show(), so opening the browser does not dismiss
        // the dialog; with cancelling disabled, the user must pick a button.
        prompt = dialog.create(); prompt.setCanceledOnTouchOutside(false); prompt.show();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            try { host.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)); }
            catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(host, "\u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668\uff0c\u8bf7\u68c0\u67e5\u6d4f\u89c8\u5668\u8bbe\u7f6e", Toast.LENGTH_LONG).show();
            }
        });
    }
}
