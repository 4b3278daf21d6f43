/*
 * Shows a full-screen consent dialog whose explanatory text has two clickable titles; clicking one
 * hides the text panel and loads either the user-agreement or the privacy-policy address from a
 * ProtocolConfig into an embedded web view. The config arrives separately: the constructor calls
 * preloading, and a ProtocolConfig event is delivered on the main thread to onprotocolConfig,
 * which stores it and fills the introduction text if that view exists yet. Accepting shows a
 * loading dialog, waits three seconds, saves acceptance in SpUtils under Protocol_state and
 * dismisses, while refusing only dismisses. dismiss cancels pending callbacks, destroys the web
 * view and leaves the event bus.
 */
package com.xh.libcommon.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.sdk.StringFog;
import com.xh.libcommon.model.ProtocolConfig;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.dialog.LoadingDialog;

public class ProtocolDialog extends Dialog implements View.OnClickListener {


    /**
     * Preference key shared by getProtocolState and setProtocolState.
     */
    public static String Protocol_state = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * Reads false until acceptance has been saved, because false is the default passed to SpUtils;
     * the cast expects SpUtils to return a Boolean for this key.
     */
    public static boolean getProtocolState() {
        return (boolean) SpUtils.getValue(Protocol_state,false);
    }

    private void setProtocolState(boolean state) {
        SpUtils.putValue(Protocol_state,state);
    }

    /**
     * Span placed on one of the two titles; isUserAgree set to true picks the user-agreement
     * address and false picks the privacy-policy address.
     */
    private class  AgreeClickSpan  extends ClickableSpan{

        private boolean  isUserAgree;
        public AgreeClickSpan(boolean  isUserAgree){
            this.isUserAgree = isUserAgree;
        }

        @Override
        public void onClick(View widget) {
            // The panel switch happens before the null checks, so if no config has arrived the
            // user sees the web panel unchanged and can return with backIv.
            contentRl.setVisibility(View.VISIBLE);
            backIv.setVisibility(View.VISIBLE);
            txtLl.setVisibility(View.GONE);
            if(webvie == null || protocolConfig == null || protocolConfig.data == null){
                return;
            }
            String targetUrl = "";
            if(isUserAgree){
                targetUrl = protocolConfig.data.user_agreement_url;
            }else{
                targetUrl = protocolConfig.data.privacy_policy_url;
            }
            // An empty address leaves the web view showing whatever it loaded before.
            if(TextUtils.isEmpty(targetUrl)) return;
            webvie.loadUrl(targetUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link blue with no underline, overriding the default link style applied by
            // super.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }



    private RelativeLayout contentRl;
    private LinearLayout txtLl;
    private TextView txtTv;
    private Button acceptBtn, refuseBtn;
    private Handler handler;
    private LoadingDialog loadingDialog;
    private WebView webvie;
    private SpannableStringBuilder spannable;
    /**
     * Stops onCreate from registering twice and lets dismiss unregister only what was registered.
     */
    private boolean busRegistered;

    /**
     * preloading runs when the dialog object is built, not when it is shown, so the config event
     * can arrive before onCreate has found any views; onprotocolConfig and onCreate each handle
     * that order.
     */
    public ProtocolDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context,StringFog.decrypt(new byte[]{}, new byte[]{})));
        //启动的时候会在这里预请求配置
        preloading();
    }

    private ImageButton  backIv;
    private TextView  tv_agree_introduce;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Main-looper handler for the delayed accept; dismiss clears its queue so no pending
        // accept runs after closing.
        handler = new Handler(Looper.getMainLooper());
        loadingDialog = new LoadingDialog(getContext());
        setContentView(ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        // Copies the current window attributes and changes only the size, so the theme's other
        // window settings are kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them only
        // briefly.
        int newUiFlag =View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiFlag);





        // On Android 9 and later, lets the content extend into a display cutout on the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }





        backIv = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_agree_introduce = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));



        txtLl = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));
        txtTv = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        //协议说明文案从资源中读取，不同语言显示对应的翻译
        String richStr = ResourcesUtil.getString(getContext(),ResourcesUtil.getStringId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));
        spannable = new SpannableStringBuilder(richStr);
        // Without LinkMovementMethod, taps on a ClickableSpan never reach its onClick.
        txtTv.setMovementMethod(LinkMovementMethod.getInstance());
        //可点击的文字位置：根据书名号《》计算待点击的两段文字的起止位置，译文没有两对书名号时不加链接
        int userStart = richStr.indexOf('《'), privacyStart = richStr.indexOf('《', userStart + 1);
        if (userStart >= 0 && privacyStart > userStart) {
            spannable.setSpan(new AgreeClickSpan(true),userStart,richStr.indexOf('》', userStart) + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AgreeClickSpan(false),privacyStart,richStr.indexOf('》', privacyStart) + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtTv.setText(spannable);




        contentRl = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        refuseBtn = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        acceptBtn = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        webvie = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        webvie.setBackgroundColor(Color.TRANSPARENT);
        webvie.setWebViewClient(new WebViewClient());

        WebSettings settings = webvie.getSettings();

        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(false);


        // Cache-first mode shows a stored copy of a page even if it is stale, before falling back
        // to the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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


        refuseBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // Applies a config that arrived before onCreate, such as one produced by the constructor's
        // preload.
        if(protocolConfig != null)tv_agree_introduce.setText(protocolConfig.data.instructions_text);

        if (!busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id.
        if (v.getId() == refuseBtn.getId()) {
            dismiss();
        } else if (v.getId() == acceptBtn.getId()) {
            // Closing and reopening restarts the loading dialog if it is already showing.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            }
            // Acceptance happens 3000 ms after the tap; if several taps are queued, the first
            // doinAccept dismisses the dialog, and that clears the rest.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doinAccept();
                }
            },3000L);
        }

      else if (v.getId() == backIv.getId()){
          contentRl.setVisibility(View.GONE);
          txtLl.setVisibility(View.VISIBLE);
          backIv.setVisibility(View.GONE);

      }

    }

    /**
     * Closes the loader, runs initOaid, saves acceptance and then dismisses, which also clears any
     * other pending accepts.
     */
    private void doinAccept() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        initOaid();
        setProtocolState(true);
        dismiss();
    }

    private void initOaid() {
        //oaid的sdk
    }





    /**
     * Loads the SDK and channel configs before asking a new ProtocolConfigViewModel for protocol
     * data; that view model is local and is not kept after this call.
     */
    public void preloading() {
        XHSDKConfig.getInstance();
        XHSDKConfig.loadConfig();
        ChannelConfig.getInstance().loadConfig();
        ProtocolConfigViewModel protocolConfigViewModel = new ProtocolConfigViewModel();
        protocolConfigViewModel.setContext(getContext());
        protocolConfigViewModel.loadDatas();
    }

    private ProtocolConfig protocolConfig;

    /**
     * The bus calls this on the main thread, so touching the TextView is allowed; before onCreate
     * only the field is set, and onCreate applies it later.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onprotocolConfig(ProtocolConfig protocolConfig) {
        this.protocolConfig = protocolConfig;
        if(tv_agree_introduce != null)tv_agree_introduce.setText(protocolConfig.data.instructions_text);
    }

    private Handler mainHandler;

    /**
     * Creates the main-looper handler lazily on first use; dismiss clears its queue only if it was
     * created.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        } else {
            return mainHandler;
        }
    }


    /**
     * Cancels callbacks first so no delayed accept runs on a dialog that is closing. The web view
     * is stopped, pointed at a fixed address, destroyed and set to null, so a second dismiss skips
     * it and AgreeClickSpan's null check returns. The bus registration is then dropped before the
     * base dismiss.
     */
    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webvie != null) {
            webvie.stopLoading();
            webvie.loadUrl(StringFog.decrypt(new byte[]{}, new byte[]{}));
            webvie.clearHistory();
            webvie.removeAllViews();
            webvie.destroy();
            webvie = null;
        }
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }
}
