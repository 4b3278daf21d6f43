/*
 * Fetches a payment order, decodes a Base64 field of the response into a page URL and shows that
 * page in a full-screen WebView inside this dialog. A progress view plus an 8-second timer on the
 * main handler track loading: each page start arms the timer, and a page finish or an error
 * cancels it. A timeout or a failure reveals a retry control. JavaScript on the page can close the
 * dialog or report success. Success triggers a delayed order-status query whose result goes to the
 * SDK manager. show and dismiss re-post themselves to the main thread, and dismissal may wait for
 * an animation before the WebView is torn down.
 */
package com.xh.sdk.ui.pay;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.encrypt.Base64;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DealTipsDialog;
import com.xh.sdk.dialog.LoadingDialog;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.tools.WebViewSecurityUtils;
import com.xh.sdk.view.WebViewBase;

import java.io.UnsupportedEncodingException;

public class DealDialog extends Dialog {

    /**
     * Assigned in onCreate and set to null in superDismiss, so every later load or reload checks
     * it for null first.
     */
    private WebViewBase mWebView;

    private RelativeLayout rlRoot;

    private View ll_progressBar;

    private TextView tvLoadingHint;

    private TextView tvLoadingRetry;

    /**
     * Set by the caller through setOrderBean, then replaced by a successful payOrder response in
     * getOrder. checkOrder reads data.my_order_no from it.
     */
    private OrderBean orderBean;
    public OrderBean getOrderBean() {
        return orderBean;
    }



    /**
     * Returns this so the call can be chained with construction and show.
     */
    public DealDialog setOrderBean(OrderBean orderBean) {

        this.orderBean = orderBean;
        return this;
    }

    /**
     * If a page has started but not finished within 8000 ms, the slow state with its retry control
     * is shown.
     */
    private static final long LOAD_TIMEOUT_MS = 8_000L;
    /**
     * Bound to the main looper, so the re-posted show and dismiss calls and the timeout runnable
     * all run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as one instance so that removeCallbacks in stopLoadingTimeout cancels exactly the
     * runnable that startLoadingTimeout posted.
     */
    private final Runnable loadingTimeoutRunnable = this::showLoadingSlowState;

    public DealDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
    }




    private BaseAnimatorSet mShowAnim;

    private BaseAnimatorSet mDismissAnim;
    private boolean mIsShowAnim;
    private boolean mIsDismissAnim;
    /**
     * Set before any dismiss animation and cleared in superDismiss's finally block. While it is
     * true, repeated dismiss calls and a late timeout are ignored.
     */
    private boolean mIsDismissing;

    /**
     * Holds the decoded page URL, so retryLoadPage can load it again when the WebView has no
     * http(s) URL of its own.
     */
    String url = null;


    /**
     * Unwraps ContextWrapper base contexts until an Activity appears. Returns null when the chain
     * ends at a context that is not a wrapper.
     */
    private Activity getHostActivity() {
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }


    /**
     * Network callbacks may arrive off the UI thread. This uses the host activity's UI thread, or
     * the SDK main handler when no activity is found.
     */
    private void runOnHostUiThread(Runnable action) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        } else {
            SDKManager.getInstance().getMainHandler().post(action);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns false when no Activity is found or the Activity is finishing or destroyed. show uses
     * this to avoid adding a window to a dead activity.
     */
    private boolean isHostActivityAlive() {
        Activity activity = getHostActivity();
        if (activity == null) return false;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The transparent background and centered gravity are set before super.onCreate and
     * setContentView. The window is then stretched to match its parent with adjust-resize, so the
     * soft keyboard resizes the web content. The order request starts before the WebView is
     * configured, and its load is posted to the UI thread.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        Window window = getWindow();
        if (window == null) {
            super.onCreate(savedInstanceState);
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        try {
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(getWindow().getAttributes());
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(attributes);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        // From API 30 onward, the mode with the highest refresh rate becomes the dialog's
        // preferred mode. For example, with modes at 60 and 120 Hz, the 120 Hz mode id is chosen.
        // Any exception is logged rather than thrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Activity activity = getHostActivity();
                if (activity != null) {
                    // Pick the display mode with the highest refresh rate
                    WindowManager windowManager = activity.getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    Display.Mode[] supportedModes = display.getSupportedModes();
                    Display.Mode highestMode = supportedModes[0];
                    for (Display.Mode mode : supportedModes) {
                        if (mode.getRefreshRate() > highestMode.getRefreshRate()) {
                            highestMode = mode;
                        }
                    }
                    Window dialogWindow =getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                        layoutParams.preferredDisplayModeId = highestMode.getModeId();
                        dialogWindow.setAttributes(layoutParams);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }



        rlRoot = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        ll_progressBar = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tvLoadingHint = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tvLoadingRetry = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (tvLoadingRetry != null) {
            tvLoadingRetry.setOnClickListener(v -> retryLoadPage());
        }
        // Starts with the default hint and the retry control hidden. The progress view's
        // visibility is left unchanged.
        resetLoadingState();
        getOrder();
        mWebView = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (mWebView == null) {
            return;
        }
        mWebView.getSettings().setUserAgentString(StringFog.decrypt(new byte[]{}, new byte[]{}));
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.addJavascriptInterface(new JSInterface(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        WebSettings settings = mWebView.getSettings();
        // The settings that follow run after applySafeDefaults, so they take precedence for the
        // same options. LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale and uses
        // the network only when nothing is cached.
        WebViewSecurityUtils.applySafeDefaults(settings);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLoadWithOverviewMode(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // This loading dialog is closed by both checkOrder callbacks and by superDismiss.
        loadingDialog = new LoadingDialog(getContext());
    }

    /**
     * Does nothing without order data. Otherwise it queries the status by my_order_no and, on
     * success, passes the result and the order to handlePayCallBack. On either outcome it closes
     * the loading dialog and dismisses this dialog through the UI thread.
     */
    private void checkOrder(){
        if(orderBean==null||orderBean.data==null){
            return;
        }
        HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean data) {
                SDKManager.getInstance().handlePayCallBack(data,orderBean);
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                runOnHostUiThread(() -> dismiss());
            }

            @Override
            public void onError(String message) {
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                runOnHostUiThread(() ->dismiss());
            }
        }, orderBean.data.my_order_no);
    }




    /**
     * A null response, a code other than success, or null data shows the error state with retry,
     * plus a toast of the server message when a response exists. If auth is present with play
     * false, this dialog is dismissed and a tips dialog with the auth message is shown instead of
     * the page. Otherwise the info field is decoded into url and loaded.
     */
    public void getOrder(){
        HttpApi.payOrder(new CallBack<OrderBean>() {
            @Override
            public void onSuccess(OrderBean data) {
                if(data==null||data.code!= SDKConstants.Codes.success||data.data==null){
                    if(data!=null){
                        ToastUitl.showShort(data.msg);
                    }
                    runOnHostUiThread(() ->showLoadingErrorState(StringFog.decrypt(new byte[]{}, new byte[]{})));
                    return;
                }
                orderBean= data;
                try {

                    if (data.data.auth != null && !data.data.auth.play) {
                        dismiss();
                        new DealTipsDialog(getContext()).setTips(StringFog.decrypt(new byte[]{}, new byte[]{}) + data.data.auth.msg).showDialog();
                        return;
                    }

                    // If decoding throws, the exception is logged and url keeps its earlier value
                    // (null at first). The load below is still posted.
                    url = new String(Base64.decode(orderBean.data.info));

                } catch (UnsupportedEncodingException e) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                }
                if(mWebView==null){
                    return;
                }

                // WebView calls must run on the UI thread. mWebView is checked again because
                // dismissal may clear it before this runnable executes.
                runOnHostUiThread(() -> {
                    if (mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                });
            }

            @Override
            public void onError(String message) {
                runOnHostUiThread(() ->showLoadingErrorState(StringFog.decrypt(new byte[]{}, new byte[]{})));
            }
        });
    }

    private LoadingDialog loadingDialog;
    /**
     * Toggles between VISIBLE and GONE, so the hidden container takes no layout space.
     */
    private void setLoadingVisible(boolean visible) {
        if (ll_progressBar != null) {
            ll_progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void resetLoadingState() {
        if (tvLoadingHint != null) {
            tvLoadingHint.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (tvLoadingRetry != null) {
            tvLoadingRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored when the dialog is hidden or dismissing, so a timer firing during teardown touches
     * no views. Otherwise it shows progress, the slow hint and the retry control.
     */
    private void showLoadingSlowState() {
        if (!isShowing() || mIsDismissing) {
            return;
        }
        setLoadingVisible(true);
        if (tvLoadingHint != null) {
            tvLoadingHint.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (tvLoadingRetry != null) {
            tvLoadingRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the timer first so the slow-state text cannot later overwrite this message.
     */
    private void showLoadingErrorState(String message) {
        stopLoadingTimeout();
        setLoadingVisible(true);
        if (tvLoadingHint != null) {
            tvLoadingHint.setText(message);
        }
        if (tvLoadingRetry != null) {
            tvLoadingRetry.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Cancels any pending timeout first, so at most one is queued. Calling this again pushes the
     * deadline a full 8 s out.
     */
    private void startLoadingTimeout() {
        stopLoadingTimeout();
        mainHandler.postDelayed(loadingTimeoutRunnable, LOAD_TIMEOUT_MS);
    }
    private void stopLoadingTimeout() {
        mainHandler.removeCallbacks(loadingTimeoutRunnable);
    }

    /**
     * Tries three steps in order: reload the current page if it is http(s), load the stored url if
     * that is http(s), or fetch the order again. The timer is armed first, so if none of these
     * fires onPageStarted, the slow state returns after 8 s.
     */
    private void retryLoadPage() {
        resetLoadingState();
        setLoadingVisible(true);
        startLoadingTimeout();
        if (mWebView == null) {
            getOrder();
            return;
        }
        String currentUrl = mWebView.getUrl();
        if (WebViewSecurityUtils.isHttpOrHttps(currentUrl)) {
            mWebView.reload();
            return;
        }
        if (WebViewSecurityUtils.isHttpOrHttps(url)) {
            mWebView.loadUrl(url);
            return;
        }
        getOrder();
    }

    /**
     * Re-applies the fullscreen, immersive-sticky flags each time focus returns, because the
     * system can clear them while the dialog is unfocused.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || getWindow() == null) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Plays the configured show animation on the root layout once the window is attached.
     * mIsShowAnim is true only while it runs.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShowAnim != null && rlRoot != null) {
            mShowAnim.listener(new BaseAnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsShowAnim = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsShowAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsShowAnim = false;
                }
            }).playOn(rlRoot);
        }
    }

    /**
     * Calls made off the main thread are re-posted. The call is skipped when the host is dead or
     * the dialog is already showing, and an exception from super.show is logged.
     */
    @Override
    public void show() {
        if (!isMainThread()) {
            mainHandler.post(this::show);
            return;
        }
        if (!isHostActivityAlive()) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        if (isShowing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception exception) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + exception);
        }
    }

    /**
     * Re-posted to the main thread when called elsewhere. With a dismiss animation, the teardown
     * in superDismiss waits until the animation ends or is cancelled.
     */
    @Override
    public void dismiss() {
        if (!isMainThread()) {
            mainHandler.post(this::dismiss);
            return;
        }
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        if (mIsDismissing) {
            return;
        }
        mIsDismissing = true;
        if (mDismissAnim != null && this.rlRoot != null) {
            this.mDismissAnim.listener(new BaseAnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsDismissAnim = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsDismissAnim = false;
                    superDismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsDismissAnim = false;
                    superDismiss();
                }
            }).playOn(this.rlRoot);
            return;
        }
        superDismiss();
    }

    /**
     * Cancels the timer, closes the loading dialog, clears the WebView and drops the reference so
     * later callbacks skip it. The finally block resets mIsDismissing even when super.dismiss
     * throws.
     */
    public void superDismiss() {
        try {
            stopLoadingTimeout();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            WebViewSecurityUtils.clear(mWebView);
            mWebView = null;
            super.dismiss();
        } catch (Exception exception) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + exception);
        } finally {
            mIsDismissing = false;
        }
    }

    /**
     * Takes effect only if set before the dialog is attached, since onAttachedToWindow reads it.
     */
    public void showAnim(BaseAnimatorSet baseAnimatorSet) {
        this.mShowAnim = baseAnimatorSet;
    }

    /**
     * Read on each dismiss call. When it is null, teardown happens immediately.
     */
    public void dismissAnim(BaseAnimatorSet baseAnimatorSet) {
        this.mDismissAnim = baseAnimatorSet;
    }

    /**
     * Navigation to http(s) stays in the WebView. Other schemes pass through
     * isAllowedExternalScheme: rejected ones are swallowed, and allowed ones open through an
     * intent with NEW_TASK.
     */
    final class MyWebViewClient extends WebViewClient {

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
            if (WebViewSecurityUtils.isHttpOrHttps(url)) {
                return super.shouldOverrideUrlLoading(webView, url);
            }
            if (!WebViewSecurityUtils.isAllowedExternalScheme(url)) {
                LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
                return true;
            }
            try {
                Intent intent = new Intent(StringFog.decrypt(new byte[]{}, new byte[]{}), Uri.parse(url));
                // NEW_TASK lets the fallback call through a non-Activity context start the
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = getHostActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    getContext().startActivity(intent);
                }
            } catch (Exception exception) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + exception);
                ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            // Returning true stops the WebView from loading this URL itself, even when launching
            // the intent failed.
            return true;
        }

        /**
         * A finished page cancels the pending timeout and hides the progress view.
         */
        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            stopLoadingTimeout();
            setLoadingVisible(false);
        }

        /**
         * Every page start, including a redirect or a reload, resets the hint, shows progress and
         * re-arms the timer.
         */
        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            resetLoadingState();
            setLoadingVisible(true);
            startLoadingTimeout();
        }

        /**
         * A load error cancels the timer and shows the retry state at once instead of waiting 8 s.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            stopLoadingTimeout();
            showLoadingSlowState();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only main-frame HTTP errors, or a null request, switch to the retry state. Failed
            // sub-resources such as images leave loading untouched.
            if (request == null || request.isForMainFrame()) {
                stopLoadingTimeout();
                showLoadingSlowState();
            }
        }
    }

    /**
     * Its methods run on the WebView's JavaScript thread rather than the UI thread, which is why
     * every dialog call goes through runOnHostUiThread.
     */
    public class JSInterface {

        @JavascriptInterface
        public void enClose() {
            LogUtil.openLog(getClass().getName() + StringFog.decrypt(new byte[]{}, new byte[]{}));
            runOnHostUiThread(() ->dismiss());
            SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getHostActivity();
                    if (activity == null) {
                        return;
                    }
                    runOnHostUiThread(() ->{});
                }
            },2000);
        }
        
        @JavascriptInterface
        public void paySuccess(String str) {
            LogUtil.openLog(getClass().getName() + StringFog.decrypt(new byte[]{}, new byte[]{}));
            runOnHostUiThread(() -> dismiss());
            SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getHostActivity();
                    if (activity == null) {
                        return;
                    }
                    runOnHostUiThread(() -> checkOrder());
                }
            },2000);
        }



    }
}
