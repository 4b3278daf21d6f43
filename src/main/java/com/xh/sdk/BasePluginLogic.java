/*
 * Provides the SDK's plugin entry points: startup, login routing, silent token login, logout,
 * payment, role reporting, exit confirmation and OAID lookup. init starts the JVerification SDK
 * and loads the init and ball configuration through view models. login later reads that state
 * through the SDKManager singleton and refuses to run until isInit passes. Login, silentAuth and
 * logout all share the token stored through SpUtils: logout clears it, and an empty token sends
 * both login paths to the account dialog. Any UI work is posted to the main handler or run on the
 * game activity's UI thread.
 */
package com.xh.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.alibaba.fastjson.JSON;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.OAIDUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.dialog.LoadingDialog;
import com.xh.sdk.init.BallViewViewModel;
import com.xh.sdk.init.InitViewMode;
import com.xh.sdk.oauth.QuickPhoneLoginDialog;
import com.xh.sdk.online.OnlineTracker;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.ui.ball.XHYBallEv;
import com.xh.sdk.ui.login.CommitRoleInfoViewModel;
import com.xh.sdk.ui.login.SilentAuthTokenLoginViewModel;

import java.util.Map;

public  abstract class BasePluginLogic implements IPluginLogic {


    /**
     * Created lazily on the first silentAuth call and reused afterwards, so each call reconfigures
     * the same instance.
     */
    private SilentAuthTokenLoginViewModel silentAuthTokenLoginViewModel;
    /**
     * Null, finishing and destroyed activities all count as dead; callers check this before
     * showing a dialog on that activity.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }
    /**
     * Only one loading dialog is held at a time, and it stays tied to the context it was built
     * with.
     */
    private LoadingDialog loadingDialog;
    private void safeShowLoadingDialog(Context context) {
        if (!(context instanceof Activity) || !isActivityAlive((Activity) context)) {
            return;
        }
        try {
            // A dialog built for a different context is dismissed and replaced, so the spinner
            // always attaches to the activity passed in now.
            if (loadingDialog == null || loadingDialog.getContext() != context) {
                safeDismissLoadingDialog();
                loadingDialog = new LoadingDialog(context);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            // Show failures are only logged, so the delayed login decision still runs afterwards.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
        }
    }
    private void safeDismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
        } finally {
            // Cleared in finally even when dismiss throws, so the next show builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public void init(Context context) {
        JVerificationInterface.setDebugMode(true);
        // Captured so the init callback can log how many milliseconds JVerification took to
        // answer.
        final  long startTime = System.currentTimeMillis();
        JVerificationInterface.init(context, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{})+code+StringFog.decrypt(new byte[]{}, new byte[]{})+content+StringFog.decrypt(new byte[]{}, new byte[]{})+(System.currentTimeMillis()-startTime));
            }
        });
        // These loads start without waiting for the JVerification callback, so login can run
        // before that SDK is ready; login covers this with a delayed recheck.
        InitViewMode initViewMode = new InitViewMode();
        initViewMode.setContext(context);
        initViewMode.setRetryConfig(3, 2000);
        initViewMode.loadDatas();
        BallViewViewModel ballViewModel = new BallViewViewModel();
        ballViewModel.setContext(context);
        ballViewModel.setRetryConfig(3,1500);
        ballViewModel.loadDatas();
    }
    @Override
    public void login(Context context) {
        // Login silently does nothing until the init bean exists with a success code.
        if (!isInit()) {
            return;
        }
        // With the application context as fallback, safeShowLoadingDialog skips the spinner
        // because that context is not an Activity.
        Context loginContext = context != null ? context : AppGlobals.getApplication();
        if (loginContext == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        try {
            // The try only catches failures of posting itself; exceptions thrown later inside the
            // runnable are not caught here.
            SDKManager.getInstance().getMainHandler().post(() -> {
                // 1. 检查是否有Token
                String token = (String) SpUtils.getValue(SDKConstants.token, "");
                if (TextUtils.isEmpty(token)) {
                    // 2. 无Token（未登录）：执行1键登录逻辑
                    boolean isOneClickLoginEnable = false;
                    InitBean initBean = SDKManager.getInstance().getInitBean();
                    // 检查1键登录是否开启
                    if (initBean != null && initBean.data != null
                            && initBean.data.login_options != null
                            && initBean.data.login_options.one_click_login != null) {
                        // The flag stays false unless every level of the init configuration is
                        // present.
                        isOneClickLoginEnable = initBean.data.login_options.one_click_login.enabled;
                    }
                    boolean isJVInitSuccess = JVerificationInterface.isInitSuccess();
                    // With no token the decision runs as follows. If one-click is enabled but
                    // JVerification is not ready, the code waits with a spinner. If it is ready
                    // and checkVerifyEnable passes, preLogin runs. Otherwise the account dialog
                    // opens. For example, enabled plus ready but checkVerifyEnable false gives the
                    // account dialog.
                    if (isOneClickLoginEnable && !isJVInitSuccess) {
                        // 认证SDK尚未初始化完成：显示加载框，延迟后再判断
                        safeShowLoadingDialog(loginContext);
                        // isOneClickLoginEnable is assigned twice, so it is not effectively final
                        // and the lambda needs this copy.
                        final boolean oneClickFlag = isOneClickLoginEnable;
                        // There is a single recheck after 3000 ms; if JVerification is still not
                        // ready, the code falls back to the account dialog instead of waiting
                        // again.
                        SDKManager.getInstance().getMainHandler().postDelayed(() -> {
                            safeDismissLoadingDialog();
                            if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(loginContext) && oneClickFlag) {
                                // SDK初始化成功且环境支持一键登录：执行预取号
                                QuickPhoneLoginDialog.getInstance().preLogin(loginContext);
                            } else {
                                // 认证SDK仍未初始化或环境不支持：弹账号登录弹窗
                                DialogManager.getInstance().showAccountDialog();
                            }
                        }, 3000);
                    } else if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(loginContext) && isOneClickLoginEnable) {
                        // 非Token登录：正常执行预取号逻辑
                        QuickPhoneLoginDialog.getInstance().preLogin(loginContext);
                    } else {
                        // 1键登录不可用（未开启/认证SDK未初始化/不支持）：弹账号登录弹窗
                        DialogManager.getInstance().showAccountDialog();
                    }
                } else {
                    // 3. 有Token（曾登录）：显示Token登录对话框
                    Uinfo lasetUinfo = SDKManager.getInstance().getLasetUinfo();
                    // A stored token without last user info is treated like being logged out.
                    if (lasetUinfo == null) {
                        DialogManager.getInstance().showAccountDialog();
                        return;
                    }
                    DialogManager.getInstance().showTokenLoginDialog(loginContext);
                }
            });

        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+ e);
        }
    }
    @Override
    public void silentAuth() {
        // Uses the same token and last-user checks as login, but skips isInit and runs on the
        // calling thread rather than the main handler.
        String token = (String) SpUtils.getValue(SDKConstants.token, "");
        if (TextUtils.isEmpty(token)) {
            // 无Token（未登录）：弹账号登录弹窗
            DialogManager.getInstance().showAccountDialog();
            return;
        }
        Uinfo lasetUinfo = SDKManager.getInstance().getLasetUinfo();
        if (lasetUinfo == null) {
            DialogManager.getInstance().showAccountDialog();
            return;
        }
        if(silentAuthTokenLoginViewModel ==null){
            silentAuthTokenLoginViewModel = new SilentAuthTokenLoginViewModel();
        }
        // Prefers the game activity so any UI raised by the view model can attach to it; otherwise
        // uses the application context.
        Context context = SDKManager.getInstance().getGameActivity();
        if(context ==null){
            context = AppGlobals.getApplication();
        }
        silentAuthTokenLoginViewModel.setContext(context);
        silentAuthTokenLoginViewModel.setRetryConfig(2, 1500);
        silentAuthTokenLoginViewModel.loadDatas();
    }
    /**
     * Hiding the ball and stopping online tracking happen on the calling thread; the state reset
     * and the listener call are posted to the main handler.
     */
    public static void logout() {
        Bus.getDefault().post(XHYBallEv.getHide());
        OnlineTracker.getInstance().stopTracking();
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SpUtils.putValue(SDKConstants.switch_account_btn, true);
                // An empty token sends the next login or silentAuth down the no-token path.
                SpUtils.putValue(SDKConstants.token, "");
                Activity activity = SDKManager.getInstance().getGameActivity();
                if (activity != null) {
                    DialogController.getInstance().removeAllDialog(activity);
                }
                // The login flag is reset before the listener fires, so the listener already sees
                // the logged-out state.
                SDKManager.getInstance().setLogin(false);
                ILogoutListener logoutListener = SDKManager.getInstance().getLogoutListener();
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                }
            }
        });

    }

    public void pay() {
        // Posted to the main handler because it opens a dialog; no login check is made here.
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().showPayListDialog();
            }
        });
    }
    public void commitRoleInfo(RoleInfo role_info,String roleAction) {
        // Each call builds its own view model, with the role serialised to JSON, so separate
        // commits share no state.
        CommitRoleInfoViewModel commitRoleInfoViewModel = new CommitRoleInfoViewModel();
        commitRoleInfoViewModel.setRole_info(JSON.toJSONString(role_info));
        commitRoleInfoViewModel.setAction(roleAction);
        commitRoleInfoViewModel.loadDatas();
    }
    @Override
    public void exitGame() {
        final Activity activity = SDKManager.getInstance().getGameActivity();
        // Without a live game activity, the exit listener gets a failure at once and no dialog is
        // shown.
        if (!isActivityAlive(activity)) {
            IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
            if (iExitListener != null) {
                iExitListener.onFailed(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(StringFog.decrypt(new byte[]{}, new byte[]{}));
                // Not cancelable, so the dialog closes only through one of the two buttons, and
                // each button reports to the listener.
                dialog.setCancelable(false);
                dialog.setPositiveButton(StringFog.decrypt(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
                        if (iExitListener != null) {
                            iExitListener.onSuccess();
                        }
                        dialog.dismiss();
                    }

                });
                dialog.setNegativeButton(StringFog.decrypt(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
                        if (iExitListener != null) {
                            // Declining exit reports failure with an empty message.
                            iExitListener.onFailed("");
                        }
                        dialog.dismiss();
                    }
                });
                // show can throw if the activity's window became invalid after the liveness check;
                // the listener is then told about the failure so the caller is not left waiting.
                try {
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})+e);
                    final IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
                    if (iExitListener != null) {
                        iExitListener.onFailed(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    }
                }

            }

        });

    }

    @Override
    public void track(String eventName, Map<String, Object> params) {  }

    /**
     * 判断SDK是否已经初始化且初始化成功
     * @return true：已初始化；false：未初始化
     */
    private boolean isInit() {
        InitBean initBean = SDKManager.getInstance().getInitBean();
        if(initBean == null){
            return false;
        }
        // Only the response code is checked, not the contents of the init data.
        return initBean.getCode() == SDKConstants.Codes.success;
    }


    /**
     * 获取OAID信息
     * SP有OAID → 直接返回；SP无OAID → 调用OAIDUtils获取并写入本地
     */
    @Override
    public String getOAID() {
        // 从SP读取本地OAID
        String oaid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        // 本地无OAID时，主动调用OAIDUtils获取
        if (TextUtils.isEmpty(oaid)) {
            // OAIDUtils is queried only when the cached value is empty.
            oaid = OAIDUtils.getOAID();
            // An empty or null result is stored as "", so the next call queries OAIDUtils again.
            SpUtils.putValue(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(oaid) ? "" : oaid);
        }
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{})+oaid);
        // Never returns null; a missing OAID comes back as "".
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }
}
