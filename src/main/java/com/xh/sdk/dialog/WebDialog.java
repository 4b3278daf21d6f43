/*
 * Shows a single URL in a WebViewBase inside a dialog with a visible close control. initView
 * applies WebViewSecurityUtils defaults and then its own cache, overview, render-priority and
 * image settings. initData loads the URL, and a click on any view records its id and dismisses.
 * superDismiss clears the web view before the parent dismissal.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.tools.WebViewSecurityUtils;
import com.xh.sdk.view.WebViewBase;

public class WebDialog extends BaseDialog {
    private WebViewBase xh_wbxz;

    public WebDialog(Context context) {
        super(context);
    }

    private String url = "";

    /**
     * Returns this, so a caller can chain new WebDialog(ctx).setUrl(u).showDialog().
     */
    public WebDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        setCloseVisibility(true);
        int xh_wb_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_wbxz = findViewById(xh_wb_id);

        WebSettings settings = xh_wbxz.getSettings();
        // The settings below are applied after these defaults, so for the same options they
        // override whatever the helper set.
        WebViewSecurityUtils.applySafeDefaults(settings);

        // 优先使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 自动缩放适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 提高渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
    }

    @Override
    protected void initData() {
        goneBack();
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
        xh_wbxz.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Stores the clicked view's id in the inherited viewId before dismissing.
        viewId = v.getId();
        dismisDialog();
    }

    @Override
    public void superDismiss() {
        // Clears the web view and then drops this dialog's reference to it before the parent
        // dismissal runs.
        WebViewSecurityUtils.clear(xh_wbxz);
        xh_wbxz = null;
        super.superDismiss();
    }
}
