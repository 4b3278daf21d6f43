/*
 * Wraps OpenImageUtils behind its own ImageCallback and forwards each success or failure
 * unchanged. Each instance builds its own OpenImageUtils, and loadBitmap logs and then returns
 * without loading when the callback is null.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.xh.sdk.StringFog;

/**
 * 图片加载工具类
 */
public class ImageUtil {

    private OpenImageUtils imageLoader;

    public ImageUtil(Context context) {
        printLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        imageLoader = new OpenImageUtils(context);
    }

    /**
     * 加载图片
     *
     * @param url 图片地址
     */
    public void loadBitmap(String url, ImageCallback callback) {
        printLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        if (callback == null){
            return;
        }
        imageLoader.loadBitmap(url, new OpenImageUtils.OpenImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                callback.onSuccess(bitmap, url);
            }

            @Override
            public void onFail(String url) {
                callback.onFail(url);
            }
        });
    }

    public void printLog(String log) {
        // Writes to standard output, with a prefix from StringFog.decrypt, instead of going
        // through LogUtil.
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + log);
    }


    public interface ImageCallback {
        void onSuccess(Bitmap bitmap, String url);

        void onFail(String url);
    }
}
