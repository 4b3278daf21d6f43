/*
 * Serves the game's static files to a WebView from a downloaded zip, intercepting subresource GET
 * requests for one origin and a whitelist of paths. A matching entry is returned as a stream with
 * a MIME type taken from its extension and a no-store header. Any other request gets null and
 * loads normally. The owner must close the zip.
 */
package local.sanguo.client;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class GameFiles extends WebViewClient implements Closeable {
    private static final Uri ORIGIN = Uri.parse("");
    private final ZipFile archive;

    GameFiles(File file) throws IOException {
        archive = new ZipFile(file);
        // Rejects an empty archive or one with more than 30,000 entries, and closes the ZipFile
        // before throwing so the handle is not leaked.
        if (archive.size() == 0 || archive.size() > 30_000) { close(); throw new IOException("invalid content archive"); }
    }

    static String mime(String path) {
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole path
        // is looked up and normally ends up as application/octet-stream.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "js": return "text/javascript";
            case "json": case "atlas": return "application/json";
            case "ttf": case "woff": case "woff2": return "font/" + extension;
            case "jpg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            default:
                String known = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return known != null ? known : "application/octet-stream";
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (!"GET".equals(request.getMethod()) || request.isForMainFrame()
            || !ORIGIN.getScheme().equals(uri.getScheme())
            || !ORIGIN.getAuthority().equals(uri.getAuthority())) return null;
        String path = uri.getPath();
        if (path == null || !(path.startsWith("") || path.startsWith("/libs/") || path.startsWith("/res/")
            || path.startsWith("") || path.equals("/fileconfig.json") || path.equals("/censor.txt") || path.equals("/unpack.json")))
            return null;
        try {
            // The leading slash is dropped because zip entry names are relative, e.g. /res/a.png
            // looks up res/a.png.
            ZipEntry entry = archive.getEntry(path.substring(1));
            if (entry == null || entry.isDirectory()) return null;
            String type = mime(path);
            if (path.equals("")) Log.i("GameUpdate", "Serving published game.js");
            return new WebResourceResponse(type, type.startsWith("text/") ? "UTF-8" : null, 200, "",
                Collections.singletonMap("Cache-Control", "no-store"), archive.getInputStream(entry));
        } catch (IOException | IllegalStateException e) {
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
    }

    @Override
    public void close() throws IOException { archive.close(); }
}
