/*
 * Splits AsyncImageLoader's single listener into separate success and failure callbacks: a null
 * bitmap becomes onFail and any other bitmap onSuccess, with the URL passed through in both cases.
 * Each instance owns its own AsyncImageLoader, built from the given context.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.xh.sdk.StringFog;
import com.xh.sdk.tools.image.AsyncImageLoader;

/**
 * 图片加载工具类
 */
public class OpenImageUtils {

    private AsyncImageLoader imageLoader;

    public OpenImageUtils(Context context) {
        printLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        imageLoader = new AsyncImageLoader(context);
    }

    /**
     * 加载图片
     *
     * @param url 图片地址
     */
    public void loadBitmap(String url, OpenImageCallback callback) {
        printLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // With no callback there is nobody to notify, so no download is started.
        if (callback == null){
            return;
        }
        imageLoader.downloadImage(url, new AsyncImageLoader.onImageLoaderListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    callback.onSuccess(bitmap, url);
                } else {
                    callback.onFail(url);
                }
            }
        });
    }

    public void printLog(String log) {
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + log);
    }

    public interface OpenImageCallback {
        void onSuccess(Bitmap bitmap, String url);

        void onFail(String url);
    }
}
