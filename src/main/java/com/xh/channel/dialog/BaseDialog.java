/*
 * Provides the shared base for the SDK's full-screen dialogs. onCreate inflates the subclass
 * layout, binds optional header views (title, logo, back, close) looked up by resource name,
 * creates a loading dialog, then calls initView and initData in that order. Each header helper
 * null-checks its view, so a layout may leave any of them out. Navigation goes through DialogStack
 * for the game activity, and back and close clicks step back to the previous dialog. A Timer
 * feeding a Handler on this object drives a 60-second verification-code countdown, which dismiss
 * stops and resets.
 */
package com.xh.channel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.tools.CommonUtils;
import com.xh.channel.tools.DialogStack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDialog extends Dialog implements View.OnClickListener, Handler.Callback {
    private TextView tv_title;
    private ImageView iv_head_logo;
    private ImageView action_back;
    private ImageView xh_close;
    private LinearLayout ll_main_base;
    private int tv_title_id;
    private int iv_head_logo_id;
    protected int action_back_id;
    protected int xh_close_id;
    private Object datas;
    public int viewId;
    private LoadingDialog loadingDialog;
    private Handler handler;
    private TextView btnGetCode;
    /**
     * Guards dismiss: timer, handler and btnGetCode are only set once refreshCodeText has run and
     * set this flag.
     */
    private boolean isGetCodeStarted = false;//是否启动获取验证码
    private String codeText = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Seconds left in the countdown. It starts at 60 and goes back to 60 when the countdown ends
     * or the dialog is dismissed.
     */
    private int count = 60;
    private Timer timer;
    //主线程 Handler
    public Handler baseHandler;

    public Object getDatas() {
        return datas;
    }

    public BaseDialog setDatas(Object datas) {
        this.datas = datas;
        return this;
    }

    public BaseDialog(Context context) {
        // The theme is resolved by name at runtime. Only this constructor creates baseHandler,
        // bound to the main looper so that runnables posted to it run on the UI thread.
        super(context, ResourcesUtil.getStyleId(context,StringFog.decrypt(new byte[]{}, new byte[]{})));
        baseHandler = new Handler(Looper.getMainLooper());
    }
    public BaseDialog(Context context, int themeResId) {
        super(context,themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window animations are turned off, and neither the back key nor an outside touch cancels
        // the dialog. It closes through the header buttons or dismisDialog instead.
        Window window = getWindow();
        if (window != null){
            window.setWindowAnimations(0);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // These ids are resolved by name and kept so that onClick can compare against them.
        // findViewById returns null when a layout lacks a view, which is why every header view is
        // null-checked.
        ll_main_base = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{})));
        action_back_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
        iv_head_logo_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_title_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_close_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_close = findViewById(xh_close_id);
        if (xh_close != null){
            xh_close.setOnClickListener( this);
        }
        action_back = findViewById(action_back_id);
        if (action_back != null){
            action_back.setOnClickListener( this);
        }
        iv_head_logo = findViewById(iv_head_logo_id);
        tv_title = findViewById(tv_title_id);
        // Created here, so showLoading does nothing until onCreate has run.
        loadingDialog = new LoadingDialog(getContext());
        // initView runs first so that the subclass's views are bound before initData fills them.
        initView();
        initData();
    }

    /**
     * A null or empty title hides the text and shows the logo instead. Any other title shows the
     * text and hides the logo.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            if (tv_title != null) tv_title.setVisibility(View.GONE);
            if (iv_head_logo != null) iv_head_logo.setVisibility(View.VISIBLE);
        } else {
            if (tv_title != null) {
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }
            if (iv_head_logo != null) iv_head_logo.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int color) {
        if (tv_title != null) {
            tv_title.setTextColor(color);
        }
    }

    public void setHeadBackground(int resid) {
        if (ll_main_base != null) {
            ll_main_base.setBackgroundResource(resid);
        }
    }

    public void goneBack() {
        if (action_back != null) action_back.setVisibility(View.GONE);
    }

    public void goneHead() {
        View rl_top_title = findViewById(ResourcesUtil.getIdId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (rl_top_title != null) rl_top_title.setVisibility(View.GONE);
    }

    public void setCloseVisibility(boolean visibility) {
        if (xh_close != null) {
            xh_close.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


    //显示loading
    public void showLoading(String title) {
        // Any loading dialog already showing is closed first. The title is set after show;
        // LoadingDialog stores it either way, so it appears whether or not its view exists yet.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

        if (loadingDialog != null) {
            loadingDialog.show();
            loadingDialog.setTitle(title);
        }
    }


    public void showLoading() {
        showLoading("");
    }

    //隐藏loading
    public void dismisLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getLayoutId();

    public String getString(int rId) {
        return getContext().getString(rId);

    }


    @Override
    public void show() {
        if (getWindow() == null) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Sticky immersive mode hides the status and navigation bars. A swipe shows them only briefly
     * before they hide again.
     */
    public void fullScreenImmersive(View view) {
        if (view != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);

        }

    }

    public void showShort(String content) {
        if (getContext() != null) {
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {
        // viewId is stored so that subclasses can read it after calling super.onClick, as
        // TipsDialog does.
        viewId = v.getId();

        if (viewId == action_back_id) {
            // Back and close do not dismiss this dialog directly; they ask DialogStack to show the
            // previous one.
            dismisDialog();

        } else if (viewId == xh_close_id) {
            dismisDialog();
        }
    }


    public void showErrorMessage(final TextView textView, String message) {
        // The message stays visible for 2000 ms and then becomes INVISIBLE, keeping its layout
        // space. If the SDK has no main handler, the message stays visible.
        Handler mHandler = SDKManager.getInstance().getMainHandler();
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.INVISIBLE);
                }
            }, 2 * 1000);
        }
    }

    public BaseDialog showDialog() {
        // Without a game activity nothing is registered, but the dialog is returned anyway so
        // calls can be chained.
        if (SDKManager.getInstance().getGameActivity()!=null){
            DialogStack.addDialog(SDKManager.getInstance().getGameActivity(), this);
            return this;
        }else {
            return this;
        }
    }

    public void dismisDialog() {
        DialogStack.showPrevious(SDKManager.getInstance().getGameActivity());
    }

    public void networkConnectionFailed() {
        int xh_network_connection_failed_id = ResourcesUtil.getStringId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{}));
        String network_connection_failed_text = getString(xh_network_connection_failed_id);
        ToastUitl.showShort(network_connection_failed_text);
    }

    /*
     * 校验账号
     * */
    public boolean checkAccount(String account) {

        // The check methods share one pattern: they return whether the input is valid and show the
        // validator's reason as a toast when it is not.
        Pair<Boolean, String> booleanStringPair = CommonUtils.validUserName_Login(account);
        if (!booleanStringPair.first) {
            showShort(booleanStringPair.second);
        }
        return booleanStringPair.first;
    }

    public boolean checkPassword(String password) {
        Pair<Boolean, String> booleanStringPair = CommonUtils.validPassWord(password);
        if (!booleanStringPair.first) {
            showShort(booleanStringPair.second);
        }


        return booleanStringPair.first;
    }

    public boolean checkPhone(String phone) {
        boolean mobileNo = CommonUtils.isMobileNo(phone);
        if (!mobileNo) {
            showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        return mobileNo;
    }

    public boolean checkcode(String code) {
        // Only emptiness is checked here, so both null and an empty code fail.
        if (TextUtils.isEmpty(code)) {
            showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return false;
        } else {
            return true;
        }
    }

    public boolean checkName(String name) {
        Pair<Boolean, String> booleanStringPair = CommonUtils.validRealname(name);
        if (!booleanStringPair.first) {
            showShort(booleanStringPair.second);
        }
        return booleanStringPair.first;
    }

    public boolean checkId(String id) {
        Pair<Boolean, String> booleanStringPair = CommonUtils.validId(id);
        if (!booleanStringPair.first) {
            showShort(booleanStringPair.second);
        }
        return booleanStringPair.first;
    }

    /**
     * 设置验证码读秒效果
     *
     * @param codeText 显示到对应的按钮中
     */

    public void refreshCodeText(TextView textView, String codeText) {
        // The Handler is built on the calling thread's looper, so this must run on a looper thread
        // such as the UI thread. The timer thread only sends the button's id as a message, and all
        // view changes happen in handleMessage.
        btnGetCode = textView;
        isGetCodeStarted = true;
        timer = new Timer();
        handler = new Handler(this);
        btnGetCode.setEnabled(false);
        // An empty label keeps the previous codeText, which dismiss and the end of the countdown
        // restore.
        if (!TextUtils.isEmpty(codeText)) this.codeText = codeText;
        // Delay 0 and period 1000 ms: the first tick fires at once and then one tick fires each
        // second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(btnGetCode.getId());
            }
        }, 0, 1000);
    }

    /*
     * 选中协议
     * */
    public boolean checkCheckBox(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            return true;
        } else {
            ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
    }

    /*
     * 验证码读秒效果
     * */
    @Override
    public boolean handleMessage(Message msg) {
        // Example: the first tick takes count from 60 to 59 and shows 59 followed by a suffix. On
        // the 60th tick count reaches 0, so the button is re-enabled, count goes back to 60, the
        // timer stops and the label is restored.
        if (msg.what == btnGetCode.getId()) {
            count--;
            if (count == 0) {
                btnGetCode.setEnabled(true);
                count = 60;
                timer.cancel();
                btnGetCode.setText(codeText);
            } else {
                btnGetCode.setText(count + StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        return false;
    }

    @Override
    public void dismiss() {
        // Stops the timer and drops ticks already queued, so no tick updates the button after
        // dismissal. The button is re-enabled and relabelled for the next showing.
        if (isGetCodeStarted) {
            timer.cancel();
            handler.removeMessages(btnGetCode.getId());
            count = 60;
            btnGetCode.setEnabled(true);
            btnGetCode.setText(codeText);
        }

        super.dismiss();
    }

    /**
     * Empty by default; subclasses may override it to reload their contents.
     */
    public void refreshData() {
    }

    public boolean setCheckBoxButtonDrawable(boolean select, CheckBox checkBox) {
        // Returns the opposite of select, so the caller can keep the result as the toggled state.
        // The two drawables are resolved by name.
        if (select) {
            checkBox.setButtonDrawable(ResourcesUtil.getDrawableId(getContext(),
                    StringFog.decrypt(new byte[]{}, new byte[]{})));
            return false;
        } else {
            checkBox.setButtonDrawable(ResourcesUtil.getDrawableId(getContext(),
                    StringFog.decrypt(new byte[]{}, new byte[]{})));
            return true;

        }
    }
}
