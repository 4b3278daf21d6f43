/*
 * Opens the SDK's dialogs on the game activity supplied by SDKManager. Each show method moves its
 * work to the main thread and checks that the activity is neither finishing nor destroyed. It then
 * either reuses a cached dialog or builds a new one, and cached dialogs are rebuilt whenever they
 * were made for a different Activity object. The pay flow goes further: dismissing the pay dialog
 * starts an order check that shows a loading dialog, queries the server after a delay and hands
 * the result to SDKManager.
 */
package com.xh.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BounceEnter.BounceEnter;
import com.xh.sdk.animation.ZoomExit.ZoomInExit;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.ui.forget.ForgetPasswordDialog;
import com.xh.sdk.ui.login.AccountDialog;
import com.xh.sdk.ui.login.PhoneLoginDialog;
import com.xh.sdk.ui.login.QuickLoginDialog;
import com.xh.sdk.ui.login.TokenLoginDialog;
import com.xh.sdk.ui.pay.DealDialog;
import com.xh.sdk.ui.realname.RealnameDialog;
import com.xh.sdk.ui.register.PhoneRegisterDialog;

public class DialogManager {

    private AccountDialog accountDialog;

    private ExitDialog exitDialog;
    private ForgetPasswordDialog forgetPasswordDialog;

    private LoadingDialog loadingDialog;
    private LoginDialogTips loginDialogTips;


    private PhoneLoginDialog phoneLoginDialog;
    private PhoneRegisterDialog phoneRegisterDialog;
    private QuickLoginDialog quickLoginDialog;


    private RealnameDialog realnameDialog;

    private DurationTips durationTips;

    private TokenLoginDialog tokenLoginDialog;

    /**
     * Single shared instance, created on the first getInstance call; every dialog reference below
     * lives on it.
     */
    private static DialogManager dialogManager;

    public static DialogManager getInstance(){
        if(dialogManager == null){
            dialogManager = new DialogManager();
        }
        return dialogManager;
    }

    private Activity getGameActivity() {
        return SDKManager.getInstance().getGameActivity();
    }

    /**
     * A cached dialog is kept only while its context is the very same Activity object. For
     * example, if SDKManager later returns a new Activity, the old dialog fails this identity
     * check and a new one is built on the new activity.
     */
    private boolean shouldRecreate(Dialog dialog, Activity activity) {
        return dialog == null || dialog.getContext() != activity;
    }

    /**
     * Every show path returns early when this is false; a null activity counts as not alive.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    /**
     * Runs inline when already on the main looper and otherwise posts to SDKManager's main
     * handler. If that handler is null off the main thread, the action is dropped without running.
     */
    private void runOnMainThread(Runnable action) {
        if (action == null) {
            return;
        }
        Handler mainHandler = SDKManager.getInstance().getMainHandler();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else if (mainHandler != null) {
            mainHandler.post(action);
        }
    }

    /**
     * Must be called on the main thread. Exceptions from building or showing are logged as
     * breadcrumbs instead of propagating, and a loading dialog that is already visible is not
     * shown twice.
     */
    private void safeShowLoadingDialog(Activity activity) {
        if (!isActivityAlive(activity)) {
            return;
        }
        try {
            if (shouldRecreate(loadingDialog, activity)) {
                loadingDialog = new LoadingDialog(activity);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }

    private void safeDismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        } finally {
            // Cleared even when dismiss throws, so the next safeShowLoadingDialog builds a fresh
            // loading dialog.
            loadingDialog = null;
        }
    }


    /**
     * The returned value is read as soon as runOnMainThread returns. When called off the main
     * thread the show is only posted, so the result is the field as it was before, possibly null.
     */
    public AccountDialog showAccountDialog(){
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            if (shouldRecreate(accountDialog, gameActivity)) {
                accountDialog = new AccountDialog(gameActivity);
            }
            accountDialog.showAnim(new BounceEnter());
            accountDialog.showDialog();
            // refreshData runs after showDialog on every call, including when the cached dialog is
            // reused.
            accountDialog.refreshData();
        });
        return accountDialog;
    }

    public void showExitDialog(){
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            if (shouldRecreate(exitDialog, gameActivity)) {
                exitDialog = new ExitDialog(gameActivity);
            }
            exitDialog.showDialog();
        });
    }

    public void showForgetPasswordDialog(){
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            // A new instance is created on every call and replaces the stored reference; the phone
            // login, phone register and real-name dialogs work the same way.
            forgetPasswordDialog = new ForgetPasswordDialog(gameActivity);
            forgetPasswordDialog.showDialog();
        });
    }

    public void showLoginDialogTips(){
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            if (shouldRecreate(loginDialogTips, gameActivity)) {
                loginDialogTips = new LoginDialogTips(gameActivity);
            }
            loginDialogTips.showDialog();
        });
    }

    /**
     *
     * 开启支付界面
     */
    public void showPayListDialog() {
        // Without role info the pay dialog is not opened; a toast is posted to the main handler
        // instead.
        RoleInfo roleInfo = SDKManager.getInstance().getRoleInfo();
        if (roleInfo == null) {
            SDKManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUitl.showShort(StringFog.decrypt(new byte[]{},
                      new byte[]{}));
                }
            });
            return;
        }
        try {
            // Always posted, even from the main thread, so the dialog opens on a later pass of the
            // main loop.
            SDKManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Activity gameActivity = getGameActivity();
                    if (!isActivityAlive(gameActivity)) {
                        return;
                    }
                    // A new pay dialog is built per call. Its dismiss listener is the only place
                    // that starts the order check, passing the order bean the dialog holds at
                    // dismiss time.
                    DealDialog dealDialog = new DealDialog(gameActivity);
                    dealDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
                            checkOrder(dealDialog.getOrderBean());
                        }
                    });
                    dealDialog.showAnim(new BounceEnter());
                    dealDialog.dismissAnim(new ZoomInExit());
                    try {
                        // If show throws, the error is logged and no window sizing is done.
                        dealDialog.show();
                    } catch (Exception e) {
                        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                        return;
                    }
                    Window window = dealDialog.getWindow();

                    if(window != null){
                        // The size is set once right after show and again once the decor view has
                        // run its posted pass, this time together with centered gravity, so the
                        // full-screen size is applied after the dialog's own setup.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                        // 视图就绪后再处理
                        View decorView = window.getDecorView();
                        decorView.post(() -> {
                            // 再次设置窗口大小
                            window.setLayout(
                                    WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT
                            );

                            // 设置窗口属性
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            params.gravity = Gravity.CENTER;
                            window.setAttributes(params);
                        });
                    }

                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while posting, such as a null main handler.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }

    /**
     *
     * @param orderBean
     * check order
     */
    private void checkOrder(OrderBean orderBean) {
        // A null order bean ends here, without showing the loading dialog or querying the server.
        if (orderBean == null) {
            return;
        }
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));

        // The loading dialog is posted at once while the query below is posted with a 2000 ms
        // delay on the same handler, so the loading dialog appears before the query starts.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity gameActivity = getGameActivity();
                if (!isActivityAlive(gameActivity)) {
                    return;
                }
                safeShowLoadingDialog(gameActivity);
            }
        });

        SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Queries by the order's my_order_no, so orderBean.data must be non-null here.
                HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
                    @Override
                    public void onSuccess(CheckOrderBean response) {
                        // The loading dialog is closed on the main thread, while handlePayCallBack
                        // runs right away on whichever thread HttpApi calls onSuccess, without
                        // waiting for that dismissal.
                        SDKManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                safeDismissLoadingDialog();
                            }
                        });

                        SDKManager.getInstance().handlePayCallBack(response, orderBean);
                    }

                    @Override
                    public void onError(String error) {
                        SDKManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                safeDismissLoadingDialog();
                            }
                        });
                    }
                }, orderBean.data.my_order_no);
            }
        }, 2000);
    }

    public void showPhoneLoginDialog() {
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            phoneLoginDialog = new PhoneLoginDialog(gameActivity);
            phoneLoginDialog.showDialog();
        });
    }

    public void showPhoneRegisterDialog() {
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            phoneRegisterDialog = new PhoneRegisterDialog(gameActivity);
            phoneRegisterDialog.showDialog();
        });
    }

    public void showQuickLoginDialog(){
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            if (shouldRecreate(quickLoginDialog, gameActivity)) {
                quickLoginDialog = new QuickLoginDialog(gameActivity);
            }
            quickLoginDialog.showDialog();
        });
    }

    public void showRealnameDialog() {
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            realnameDialog = new RealnameDialog(gameActivity);
            realnameDialog.showDialog();
        });
    }

    public void showDurationTips(String tips) {
        runOnMainThread(() -> {
            Activity gameActivity = getGameActivity();
            if (!isActivityAlive(gameActivity)) {
                return;
            }
            // Reused across calls: a visible instance is closed first, then given the new text and
            // shown again, so the newest tips replace the old ones.
            if (shouldRecreate(durationTips, gameActivity)) {
                durationTips = new DurationTips(gameActivity);
            }
            if (durationTips.isShowing()){
                durationTips.dismisDialog();
            }
            durationTips.setTips(tips);
            durationTips.showDialog();
        });
    }

    /**
     * synchronized guards the cached tokenLoginDialog. Off the main thread the call re-posts
     * itself and returns; if the main handler is null it continues on the current thread instead.
     */
    public synchronized void showTokenLoginDialog(Context context) {
        Handler mainHandler = SDKManager.getInstance().getMainHandler();
        if (mainHandler != null && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showTokenLoginDialog(context));
            return;
        }

        // Only an Activity context can host the dialog; any other context is ignored.
        if(!(context instanceof Activity)){
            return;
        }

        Activity gameActivity = (Activity) context;
        if (!isActivityAlive(gameActivity)) {
            return;
        }

        if (shouldRecreate(tokenLoginDialog, gameActivity)) {
            tokenLoginDialog = new TokenLoginDialog(context);
        }

        // A visible instance is closed before showing again, so repeated calls restart the dialog
        // with the entry animation.
        if(tokenLoginDialog.isShowing()){
            tokenLoginDialog.dismisDialog();
        }

        tokenLoginDialog.showAnim(new BounceEnter());
        tokenLoginDialog.showDialog();
    }
}
