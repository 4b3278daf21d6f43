package com.xh.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.sdk.tools.CommonUtils;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.MyCountDownTimer;

/**
 * SDK 弹窗基类：弹窗经由 DialogController 按 activity 入栈显示
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private TextView tv_title;
    private ImageView iv_head_logo;
    private ImageView action_back;
    private ImageView xh_close;
    private int tv_title_id;
    private int iv_head_logo_id;
    protected int action_back_id;
    protected int xh_close_id;
    public int viewId;
    private LoadingDialog loadingDialog;
    private MyCountDownTimer countDownTimer;

    private BaseAnimatorSet mShowAnim;

    public BaseDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(0);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        action_back_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        iv_head_logo_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_title_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_close_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_close = findViewById(xh_close_id);
        if (xh_close != null) {
            xh_close.setOnClickListener(this);
        }
        action_back = findViewById(action_back_id);
        if (action_back != null) {
            action_back.setOnClickListener(this);
        }
        iv_head_logo = findViewById(iv_head_logo_id);
        tv_title = findViewById(tv_title_id);
        loadingDialog = new LoadingDialog(getContext());
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getLayoutId();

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

    public void goneBack() {
        if (action_back != null) action_back.setVisibility(View.GONE);
    }

    public void setCloseVisibility(boolean isibility) {
        if (xh_close != null) {
            xh_close.setVisibility(isibility ? View.VISIBLE : View.GONE);
        }
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    //显示loading
    public void showLoading(String title) {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

        if (loadingDialog != null) {
            loadingDialog.setTitle(title);
            loadingDialog.show();
        }
    }

    public void showLoading() {
        showLoading("");
    }

    //隐藏loading
    public void dismisLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void show() {
        if (getWindow() == null) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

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

    public void showShort(String conten) {
        if (getContext() != null) {
            Toast.makeText(getContext(), conten, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        viewId = v.getId();

        if (viewId == action_back_id) {
            dismisDialog();
        } else if (viewId == xh_close_id) {
            dismisDialog();
        }
    }

    public BaseDialog showDialog() {
        Activity gameActivity = SDKManager.getInstance().getGameActivity();
        if (gameActivity != null) {
            DialogController.getInstance().addDialog(gameActivity, this);
        }
        return this;
    }

    public void dismisDialog() {
        DialogController.getInstance().showPrevious(SDKManager.getInstance().getGameActivity());
    }

    //关闭当前 activity 中所有弹窗
    public void exitAllDialog() {
        DialogController.getInstance().exitAllDialog(SDKManager.getInstance().getGameActivity());
    }

    public void refreshData() {
    }

    /*
     * 校验账号
     * */
    public boolean checkAccount(String account) {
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

    /*
     * 选中协议
     * */
    public boolean checkckCheckBox(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            return true;
        } else {
            ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
    }

    /**
     * 切换密码明文/密文显示
     *
     * @param isShowing 当前是否明文显示
     * @return 切换后是否明文显示
     */
    public boolean isShowPsw(boolean isShowing, Context context, EditText editText, ImageView eye) {
        boolean show = !isShowing;
        if (editText != null) {
            editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
        }
        if (eye != null) {
            eye.setSelected(show);
        }
        return show;
    }

    /*
     * 验证码读秒效果
     * */
    public void starCountDownTimer(TextView textView) {
        if (textView == null) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new MyCountDownTimer(60 * 1000, 1000);
        countDownTimer.setTimeButton(textView);
        countDownTimer.start();
    }

    public void focusEdit(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public void showAnim(BaseAnimatorSet anim) {
        mShowAnim = anim;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (mShowAnim != null && window != null) {
            mShowAnim.playOn(window.getDecorView());
        }
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        superDismiss();
    }

    public void superDismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }
}
