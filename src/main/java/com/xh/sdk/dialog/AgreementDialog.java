/*
 * Shows a full-screen web page in a dialog. initView sizes the window and configures the web view
 * found in the layout. initData and every show() then clear history and cache and load the URL
 * given through setUrl. Any click dismisses the dialog. superDismiss releases the web view through
 * WebViewSecurityUtils and drops the reference, so later steps that check it for null skip
 * loading.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.tools.WebViewSecurityUtils;
import com.xh.sdk.view.WebViewBase;

public class AgreementDialog extends BaseDialog{

    private WebViewBase xh_wbxz;

    /**
     * Empty until setUrl is called. initData and show() load whatever value it holds at that
     * moment, so set it before showing.
     */
    private String url = "";

    /**
     * Returns this so the URL can be set in the same expression that builds the dialog.
     */
    public AgreementDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        if(window != null){
            // Sizes the window to the whole screen; this is skipped when the dialog has no window.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setCloseVisibility(true);

        int xh_wbId = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
        xh_wbxz = findViewById(xh_wbId);
        // If the layout lacks the web view, settings are skipped and xh_wbxz stays null, so
        // initData and show() do nothing further.
        if(xh_wbxz == null){
            return;
        }

        WebSettings webSettings =xh_wbxz.getSettings();
        // The shared defaults are applied first so the four settings below take precedence over
        // any value they also set; cached content is preferred over the network.
        WebViewSecurityUtils.applySafeDefaults(webSettings);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);
    }

    @Override
    protected void initData() {
        goneBack();
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
        if (xh_wbxz == null) {
            return;
        }
        xh_wbxz.clearHistory();
        xh_wbxz.clearCache(true);
        xh_wbxz.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Every click, whatever the view, is recorded in viewId and closes the dialog.
        viewId = v.getId();
        dismisDialog();
    }

    @Override
    public void show() {
        super.show();
        // Reloads on each show after super.show(), clearing history and cache first, so a reopened
        // dialog starts at the top of a freshly loaded page rather than where it was left.
        if (xh_wbxz != null) {
            xh_wbxz.clearHistory();
            xh_wbxz.clearCache(true);
            xh_wbxz.loadUrl(url);
            xh_wbxz.scrollTo(0, 0);
        }
    }

    @Override
    public void superDismiss() {
        // The web view is cleared before the reference is dropped and before the base class
        // dismisses.
        WebViewSecurityUtils.clear(xh_wbxz);
        xh_wbxz = null;
        super.superDismiss();
    }
}
