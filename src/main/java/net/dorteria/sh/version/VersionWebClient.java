package net.dorteria.sh.version;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 游戏 WebView 的客户端：请求 路径?v=版本号 时，本地已存放该版本的文件（ResManager.resPath + 版本号 + 路径）就直接返回
 */
public class VersionWebClient extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String version = uri.getQueryParameter("v");
        String path = uri.getPath();
        if (!"GET".equals(request.getMethod()) || version == null || version.isEmpty() || path == null
                || version.contains("/") || version.contains("..") || path.contains("..")) return null;
        File file = new File(ResManager.resPath + version + path);
        if (!file.isFile()) return null;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        try {
            return new WebResourceResponse(type != null ? type : "application/octet-stream", null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
