/*
 * Configures a WebView subclass when it is built and offers a static cleanup of the app's cache
 * folder and two databases. Every constructor runs init, which sets view flags and applies
 * WebSettings in three stages: direct setters, then WebViewSecurityUtils, then reflective calls.
 * Because they run in that order, the later stages' values win. A focus listener installed there
 * writes a float field of WebView by reflection each time focus arrives. The isUseGPU flag, set
 * through setEnableHardwareAccelerated, is read on each onDraw to decide whether to move the view
 * to a software layer, and clearWebviewCache walks the cache directory through the recursive
 * clearCacheFolder.
 */
package com.xh.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.tools.ReflectionUtil;
import com.xh.sdk.tools.WebViewSecurityUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class WebViewBase extends WebView {
    /**
     * Read on every draw and true by default, so hardware drawing is left alone until the flag is
     * set to false.
     */
    private boolean isUseGPU = true;

    public WebViewBase(Context context) {
        super(context);
        // Only this constructor tags the view with the WebView class; views built through the
        // other two constructors get no tag.
        setTag(WebView.class);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A scale of 0 asks WebView for its default initial zoom.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        requestFocusFromTouch();
        requestFocus();
        setFocusable(true);
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName(StringFog.decrypt(new byte[]{}, new byte[]{}));
        settings.setNeedInitialFocus(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{true});
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // LOAD_NO_CACHE makes each load go to the network instead of using the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs after the direct setters, so whatever it changes overrides them, while the
        // reflective calls below run after it and take precedence over it.
        WebViewSecurityUtils.applySafeDefaults(settings);
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{true});
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{true});
        // getDir creates the private directory if it is absent, so the path handed over exists.
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{getDataBasePath()});
        // The long 8388608 equals 8 × 1024 × 1024.
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{8388608L});
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{true});
        ReflectionUtil.invoke(settings, StringFog.decrypt(new byte[]{}, new byte[]{}), new Object[]{getAppCachePath()});

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on each focus gain. The field is looked up by name and must be a float, and
                // any lookup or access failure is swallowed, so focus handling goes on unchanged.
                if (hasFocus) {
                    try {
                        Field field = WebView.class.getDeclaredField(StringFog.decrypt(new byte[]{}, new byte[]{}));
                        field.setAccessible(true);
                        field.setFloat(v, 1.0F);

                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The switch to a software layer goes one way only: setting the flag back to true does not
        // restore the hardware layer.
        if (!isUseGPU) {
            disableGPU(canvas);
        }
        super.onDraw(canvas);
    }


    public void setEnableHardwareAccelerated(boolean mCanUsingHardwareAccelerated) {
        if (this.isUseGPU == mCanUsingHardwareAccelerated) {
            return;
        }
        // Only stores the flag; it takes effect on the next onDraw.
        this.isUseGPU = mCanUsingHardwareAccelerated;
    }

    /**
     * 清除WebView缓存
     */
    public static void clearWebviewCache(Context context) {
        // An offset of 0 days puts the cutoff at the current moment, so every file modified before
        // this call is deleted.
        clearCacheFolder(context.getCacheDir(), 0);
        System.out.println(StringFog.decrypt(new byte[]{}, new byte[]{}) + context.getCacheDir());

        context.deleteDatabase(StringFog.decrypt(new byte[]{}, new byte[]{}));
        context.deleteDatabase(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }


    /**
     * 禁止使用硬件加速
     */
    private void disableGPU(Canvas canvas) {
        if (canvas.isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private String getAppCachePath() {
        return getContext().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    private String getDataBasePath() {
        return getContext().getApplicationContext().getDir(StringFog.decrypt(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath();
    }

    private static int clearCacheFolder(File dir, int offset) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // Returns 0 for a null or non-directory argument, for an empty folder, or when listing
            // fails.
            if (files == null || files.length == 0) {
                return 0;
            }
            try {
                long dayCount = offset;
                long curDate = new Date().getTime();//获取当前时间的毫秒值
                for (File child : files) {
                    if (child.isDirectory()) {
                        // Children are cleared first so the directory itself can be deleted next,
                        // since File.delete fails on a non-empty directory; only successful
                        // deletions are counted.
                        deletedFiles += clearCacheFolder(child, offset);
                    }
                    // The cutoff is now minus offset days; for an offset of 2 that is 2 × 86400000
                    // = 172800000 ms before now.
                    if (child.lastModified() < curDate - dayCount * 86400000L) {
                        boolean ret = child.delete();
                        if (ret) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                // A thrown exception ends the walk, and the count of deletions made so far is
                // still returned.
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}),
                        StringFog.decrypt(new byte[]{}, new byte[]{}) + e.getMessage());
            }
        }
        return deletedFiles;
    }

}
