/*
 * Shared dialog behaviour on top of the channel base dialog. showDialog and dismisDialog go
 * through DialogController, keyed by the game activity from SDKManager, so dialogs stack per
 * activity and dismissing one reveals the previous one. Each dialog lazily owns one LoadingDialog,
 * one verification-code countdown and an optional entrance animation that plays when its window
 * attaches. dismiss cancels the countdown before closing, and superDismiss catches any exception
 * from the platform dismiss and logs it as a breadcrumb.
 */
package com.xh.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.MyCountDownTimer;

/**
 * SDK 弹窗基类：沿用渠道弹窗基类，弹窗经由 DialogController 按 activity 入栈显示，加载框为 SDK 的 LoadingDialog
 */
public abstract class BaseDialog extends com.xh.channel.dialog.BaseDialog {
    private LoadingDialog loadingDialog;
    private MyCountDownTimer countDownTimer;
    private BaseAnimatorSet mShowAnim;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog getLoadingDialog() {
        // Created on first use and kept, so repeated showLoading calls reuse one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        return loadingDialog;
    }

    //显示loading
    @Override
    public void showLoading(String title) {
        LoadingDialog loading = getLoadingDialog();
        // A loading box that is already open is closed first, then shown again with the new title.
        if (loading.isShowing()) loading.dismiss();
        loading.setTitle(title);
        loading.show();
    }

    //隐藏loading
    @Override
    public void dismisLoading() {
        // Does nothing when loading was never requested, because the dialog is only created in
        // getLoadingDialog.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public Activity getHostActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until an
        // Activity turns up; returns null if the chain ends first.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public BaseDialog showDialog() {
        Activity gameActivity = SDKManager.getInstance().getGameActivity();
        // Without a game activity the dialog is not shown at all, but this is still returned for
        // chaining.
        if (gameActivity != null) {
            DialogController.getInstance().addDialog(gameActivity, this);
        }
        return this;
    }

    @Override
    public void dismisDialog() {
        // Does not close this dialog directly; DialogController decides what to show next for the
        // activity.
        DialogController.getInstance().showPrevious(SDKManager.getInstance().getGameActivity());
    }

    //关闭当前 activity 中所有弹窗
    public void exitAllDialog() {
        DialogController.getInstance().exitAllDialog(SDKManager.getInstance().getGameActivity());
    }

    /**
     * 切换密码明文/密文显示
     *
     * @param isShowing 当前是否明文显示
     * @return 切换后是否明文显示
     */
    public boolean isShowPsw(boolean isShowing, Context context, EditText editText, ImageView eye) {
        // Example: called with isShowing false, the text becomes plain, the eye icon becomes
        // selected, and true is returned for the caller to keep.
        boolean show = !isShowing;
        if (editText != null) {
            editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the switch.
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
    public void startCountDownTimer(TextView textView) {
        if (textView == null) {
            return;
        }
        // Cancels any running countdown, so a restart doesn't leave two timers running on this
        // dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 000 ms in total with a 1 000 ms tick, which gives sixty one-second updates.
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
        // The animation targets the decor view, so the whole dialog window moves; without showAnim
        // nothing plays.
        if (mShowAnim != null && window != null) {
            mShowAnim.playOn(window.getDecorView());
        }
    }

    @Override
    public void dismiss() {
        // Cancelled and cleared so the timer of a dismissed dialog stops writing to its text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        superDismiss();
    }

    public void superDismiss() {
        try {
            // Any exception from the platform dismiss is logged instead of being thrown to the
            // caller.
            super.dismiss();
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }
}
