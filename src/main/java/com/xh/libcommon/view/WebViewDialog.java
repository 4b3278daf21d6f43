/*
 * Full-screen dialog that shows one web page, with an optional title and a close control. onCreate
 * reads url and title only once, so callers must set them before the dialog is first shown;
 * setting them later does not reload the page. Closing the dialog stops and destroys the web view.
 */
package com.xh.libcommon.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.ResourcesUtil;

public class WebViewDialog extends Dialog {

    private String url;
    private String title;
    private WebView webvie;
    private TextView loading_title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WebViewDialog(Context context) {
        // The style is looked up by name at runtime through ResourcesUtil, not through a generated
        // resource constant.
        super(context, ResourcesUtil.getStyleId(context,StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        int newUiFlag =View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiFlag);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }



        // The close control only calls dismiss, which runs the web view teardown below.
        findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextView titleView = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));
        // If the title is null or empty, the title view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }


        webvie = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));

        webvie.setBackgroundColor(Color.TRANSPARENT);
        webvie.setWebViewClient(new WebViewClient());
        // These settings match ProtocolDialog except for the cache mode.
        WebSettings settings = webvie.getSettings();

        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(false);


        // Every load goes to the network, unlike the cache-first mode in ProtocolDialog.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        settings.setLoadsImagesAutomatically(true);

        // If url is null or empty, the web view stays blank, and nothing loads later because
        // onCreate does not run again.
        if (!TextUtils.isEmpty(url)) {
            webvie.loadUrl(url);
        }
    }

    @Override
    public void dismiss() {
        // Stops loading, replaces the page with a fixed address, clears history and destroys the
        // view; the null assignment makes a repeated dismiss skip this block.
        if (webvie != null) {
            webvie.stopLoading();

            webvie.loadUrl(StringFog.decrypt(new byte[]{}, new byte[]{}));
            webvie.clearHistory();
            webvie.removeAllViews();
            webvie.destroy();
            webvie = null;
        }
        super.dismiss();
    }
}
