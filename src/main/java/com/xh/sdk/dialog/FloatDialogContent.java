/*
 * Shows a dialog hosting a WebView that loads the URL from the ball bean passed to addDatas, with
 * a loading overlay, optional show and dismiss animations, and a JavaScript bridge the page uses
 * to close the dialog or trigger logout. The expected order is addDatas, then show; the first show
 * runs onCreate, which builds the views in initView and starts the load in initData.
 * MyWebViewClient callbacks start and stop an 8-second timer; if it fires first, the overlay
 * offers a retry that reloads the page. show and dismiss re-post themselves to the main thread,
 * and dismiss waits for the dismiss animation before superDismiss clears the WebView.
 */
package com.xh.sdk.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.BasePluginLogic;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.tools.WebViewSecurityUtils;
import com.xh.sdk.view.WebViewBase;

public class FloatDialogContent extends Dialog {

    /**
     * Cast to BallBean in initData, so it must hold a BallBean or null by the time the dialog is
     * first shown; any other type throws ClassCastException there.
     */
    private Object datas;
    private BaseAnimatorSet mShowAnim;

    private RelativeLayout rl_root;
    private WebViewBase wb_floating;

    /**
     * Set true when the show animation starts and false when it ends or is cancelled.
     */
    private boolean mIsShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private boolean mIsDismissAnim;
    /**
     * Blocks a second dismiss while the dismiss animation runs; superDismiss resets it in a
     * finally block, so it is cleared even if super.dismiss throws.
     */
    private boolean mIsDismissing;

    private LoginBean.DataBean.BallBean ballBean;
    private View loadingLayout;
    private TextView loadingHintView;
    private TextView loadingRetryView;

    /**
     * If neither a finish nor an error callback arrives within 8000 ms of a load starting,
     * loadingTimeoutTask runs.
     */
    private static final long LOAD_TIMEOUT_MS = 8000L;
    /**
     * Bound to the main looper, so the timeout and the thread hops in show and dismiss run on the
     * UI thread whichever thread calls them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Leaves the overlay visible; it only replaces the hint text and reveals the retry control. It
     * does nothing if any loading view was not found in the layout.
     */
    private final Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadingLayout == null || loadingHintView == null || loadingRetryView == null) {
                return;
            }
            loadingHintView.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
            loadingRetryView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The theme's style id is looked up by name through ResourcesUtil rather than a generated R
     * constant.
     */
    public FloatDialogContent( Context context) {
        super(context, ResourcesUtil.getStyleId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    public FloatDialogContent addDatas(Object datas) {
        this.datas = datas;
        return this;
    }

    /**
     * Unwraps the ContextWrapper chain until it reaches an Activity. For example, a
     * ContextThemeWrapper around an Activity takes one step to its base and returns the Activity.
     * It returns null when the chain ends at a context that is not a wrapper.
     */
    private Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * JavascriptInterface methods are invoked off the UI thread, so the bridge sends its work
     * through here. Without an Activity it falls back to the main handler held by SDKManager.
     */
    private void runOnHostUiThread(Runnable runnable) {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            SDKManager.getInstance().getMainHandler().post(runnable);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * This is false when no Activity is found at all, so a dialog built on a non-Activity context
     * is never shown.
     */
    private boolean isHostActivityAlive() {
        Activity activity = getHostActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate. If there is no window, initView and initData
        // are skipped, so no page is loaded.
        setCancelable(true);
        Window window = getWindow();
        if (window == null) {
            super.onCreate(savedInstanceState);
            return;
        }
        boolean landscape = isLandscape();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Anchors the dialog to the left edge in landscape and to the bottom in portrait.
        int gravity = landscape ? (Gravity.LEFT) : (Gravity.BOTTOM);
        window.setGravity(gravity);
        super.onCreate(savedInstanceState);
        initView(landscape);
        initData();
    }

    /**
     * Only ORIENTATION_LANDSCAPE returns true; portrait and an undefined orientation both return
     * false.
     */
    public boolean isLandscape() {
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * rl_root and the web view are used without null checks, so the layout must contain both. Each
     * use of the loading views is null-checked, so those views are optional.
     */
    private WebView initView(boolean landscape) {
        setContentView(ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        int rl_root_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        rl_root = findViewById(rl_root_id);
        loadingLayout = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        loadingHintView = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        loadingRetryView = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (loadingRetryView != null) {
            loadingRetryView.setOnClickListener(v -> retryLoadUserCenter());
        }
        // In landscape the root view fills its parent. In portrait the window itself is made full
        // width and 400dp tall; combined with BOTTOM gravity, this gives a bottom panel.
        if (isLandscape()) {
            FrameLayout.LayoutParams params;
            //横屏
            if (landscape) {
                params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                int hight = PixUtils.dp2px(300);
                params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, hight);
            }
            rl_root.setLayoutParams(params);
        } else {
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            // copyFrom keeps the current window attributes, such as gravity, so only width and
            // height change.
            p.copyFrom(getWindow().getAttributes());
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = landscape ? WindowManager.LayoutParams.MATCH_PARENT : PixUtils.dp2px(400);
            getWindow().setAttributes(p);
        }

        //隐藏状态栏和导航栏

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Hides the status and navigation bars; IMMERSIVE_STICKY lets them reappear briefly on a
        // swipe and then hide again.
        getWindow().getDecorView().setSystemUiVisibility(flags);
        //刘海
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Of the three assignments below only the last one takes effect, so content may extend
            // into the cutout on the short edges.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
 /*
      LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT  1、不允许内容使用刘海区域；2、对于非全屏显示，显示区域会避开状态栏等。
      LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES  1、允许内容使用刘海区域；2、注意：全屏显示涉及状态栏、虚拟导航栏等
      LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER 1、不允许内容使用刘海区域；2、注意：全屏显示涉及状态栏、虚拟导航栏等
      */
//默认设值
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
// 设置内容不允许全屏显示到刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
// 设置允许内容使用刘海区域，page需要处理好刘海区域效果
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        int wb_floating_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        wb_floating = findViewById(wb_floating_id);
        // The light grey background shows behind the page until it paints.
        wb_floating.setBackgroundColor(0xFFF2F4F2);
        wb_floating.getSettings().setUserAgentString(StringFog.decrypt(new byte[]{}, new byte[]{}));
        wb_floating.setEnableHardwareAccelerated(false);
        wb_floating.setWebViewClient(new MyWebViewClient());
        // The bridge is registered here, before initData calls loadUrl, so the first page can
        // already call it.
        wb_floating.addJavascriptInterface(new JSInterface(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        String cacheDirPath = getContext().getFilesDir().getAbsolutePath() + StringFog.decrypt(new byte[]{}, new byte[]{});
        wb_floating.getSettings().setDatabasePath(cacheDirPath);
        WebSettings webSettings = wb_floating.getSettings();
        // The explicit settings that follow run after applySafeDefaults, so they override any of
        // the same settings it changes.
        WebViewSecurityUtils.applySafeDefaults(webSettings);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLoadWithOverviewMode(true);// 充满控件大小
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        wb_floating.setWebChromeClient(new WebChromeClient() {

            // The callback is stored in SDKManager so code handling the activity result for
            // request 9527 can complete it. If there is no Activity or the launch throws, the
            // callback is cleared and given null, which releases the WebView's pending chooser.
            // true is returned on both paths.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                try {
                    SDKManager.getInstance().setFilePathCallback(valueCallback);
                    Intent intent = new Intent(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    intent.setType(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    Activity activity = getHostActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 9527);
                        return true;
                    }
                } catch (Exception e) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                }
                SDKManager.getInstance().setFilePathCallback(null);
                valueCallback.onReceiveValue(null);
                return true;
            }

        });
        return wb_floating;
    }

    /**
     * A null bean, a missing web view or a null URL hides the overlay and loads nothing.
     */
    private void initData() {
        ballBean = (LoginBean.DataBean.BallBean) datas;
        if (ballBean == null || wb_floating == null || ballBean.url == null) {
            setLoadingVisible(false);
            return;
        }
        startLoadingTimeout();
        setLoadingVisible(true);
        wb_floating.loadUrl(ballBean.url);
    }

    /**
     * The retry control is hidden whether the overlay is shown or hidden, and the hint text is
     * reset only when showing, which replaces any timeout text.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingLayout == null) {
            return;
        }
        if (visible && loadingHintView != null) {
            loadingHintView.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (loadingRetryView != null) {
            loadingRetryView.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Removing the pending task first leaves at most one timer. Calls from initData and then
     * onPageStarted therefore restart a single 8-second window rather than stacking two.
     */
    private void startLoadingTimeout() {
        stopLoadingTimeout();
        mainHandler.postDelayed(loadingTimeoutTask, LOAD_TIMEOUT_MS);
    }

    private void stopLoadingTimeout() {
        mainHandler.removeCallbacks(loadingTimeoutTask);
    }

    /**
     * Does nothing once superDismiss has nulled wb_floating. The overlay stays visible, and only
     * its text and retry control are reset.
     */
    private void retryLoadUserCenter() {
        if (wb_floating == null) {
            return;
        }
        if (loadingHintView != null) {
            loadingHintView.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        if (loadingRetryView != null) {
            loadingRetryView.setVisibility(View.GONE);
        }
        startLoadingTimeout();
        String url = wb_floating.getUrl();
        // Reloads the current page when the WebView has a URL; otherwise, for example when the
        // first load never committed, it loads the bean's original URL again.
        if (url != null && url.length() > 0) {
            wb_floating.reload();
        } else if (ballBean != null && ballBean.url != null) {
            wb_floating.loadUrl(ballBean.url);
        }
    }

    @Override
    public void show() {
        // Called off the main thread, show re-posts itself and returns at once.
        if (!isMainThread()) {
            mainHandler.post(this::show);
            return;
        }
        // Checks run in this order: thread, a live host Activity, then isShowing. Only then does
        // super.show run, and it is wrapped so a window failure is logged instead of crashing.
        if (!isHostActivityAlive()) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        if (isShowing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShowAnim != null && rl_root != null) {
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
            }).playOn(rl_root);
        }
    }

    @Override
    public void dismiss() {
        // Called off the main thread, dismiss re-posts itself.
        if (!isMainThread()) {
            mainHandler.post(this::dismiss);
            return;
        }
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        if (mIsDismissing) {
            return;
        }
        mIsDismissing = true;
        // With an animation, the real dismiss happens in its end or cancel callback; otherwise it
        // happens at once.
        if (mDismissAnim != null && rl_root != null) {
            mDismissAnim.listener(new BaseAnimatorSet.AnimatorListener() {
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
            }).playOn(rl_root);
        } else {
            superDismiss();
        }
    }

    /**
     * Stops the timer first, so the timeout task cannot touch the views after the dialog is gone.
     * It nulls wb_floating, after which retryLoadUserCenter does nothing. Being public, it skips
     * both the dismiss animation and the mIsDismissing check.
     */
    public void superDismiss() {
        try {
            stopLoadingTimeout();
            WebViewSecurityUtils.clear(wb_floating);
            wb_floating = null;
            super.dismiss();
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        } finally {
            mIsDismissing = false;
        }
    }

    /**
     * Stores the animation played in onAttachedToWindow, so it must be set before show.
     */
    public void showAnim(BaseAnimatorSet anim) {
        mShowAnim = anim;
    }

    /**
     * Stores the animation played in dismiss before superDismiss runs.
     */
    public void dismissAnim(BaseAnimatorSet anim) {
        mDismissAnim = anim;
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
            if (WebViewSecurityUtils.isHttpOrHttps(url)) {
                return super.shouldOverrideUrlLoading(webView, url); // 如果是http或https开头则认为不需要跳转外部app但需要使用WebView加载
            }
            if (!WebViewSecurityUtils.isAllowedExternalScheme(url)) {
                LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + url);
                return true;
            }
            try {
                Intent intent = new Intent(StringFog.decrypt(new byte[]{}, new byte[]{}), Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoadingTimeout();
            setLoadingVisible(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoadingTimeout();
            setLoadingVisible(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            stopLoadingTimeout();
            setLoadingVisible(false);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            stopLoadingTimeout();
            setLoadingVisible(false);
        }
    }

    /**
     * Page-callable methods; each one sends its work to the UI thread through runOnHostUiThread.
     */
    public class JSInterface {
        @JavascriptInterface
        public void enClose() {
            // Goes through dismiss, so any dismiss animation plays.
            runOnHostUiThread(() -> dismiss());
        }

        @JavascriptInterface
        public void bindMobile(String pass) {
            runOnHostUiThread(() -> {
                // 需要在上层做逻辑
            });
        }

        @JavascriptInterface
        public void changeMobile(String pass) {
            runOnHostUiThread(() -> {
                // 需要在上层做逻辑
            });
        }

        @JavascriptInterface
        public void modifyPassWord(String pass) {
            // Logs out only when a logout listener is registered with SDKManager, and dismisses
            // the dialog either way.
            runOnHostUiThread(() -> {
                ILogoutListener mActionListener = SDKManager.getInstance().getLogoutListener();
                if (null != mActionListener) {
                    BasePluginLogic.logout();
                }
                dismiss();
            });
        }

        @JavascriptInterface
        public void switchAccount() {
            // Same flow as modifyPassWord: log out if a listener is registered, then dismiss.
            runOnHostUiThread(() -> {
                ILogoutListener mActionListener = SDKManager.getInstance().getLogoutListener();
                if (null != mActionListener) {
                    BasePluginLogic.logout();
                }
                dismiss();
            });
        }
    }

}
