/*
 * Shows a waiting dialog with the last user's name and a loading indicator, then starts an
 * automatic token login on the main looper after a short delay. Each attempt runs a fresh
 * TokenLoginViewModel, whose result comes back as a TOKEN_LOGIN bus event to onTokenLogin. The
 * dialog is registered on the bus only while it is showing, and dismiss always unregisters it. A
 * failed result schedules another attempt through retryBackoff until no delay is left; after that
 * the dialog shows a toast, clears the stored token and opens the account dialog. A successful
 * result closes this dialog and all other dialogs.
 */
package com.xh.sdk.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.loading.AVLoadingIndicatorView;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.RetryBackoff;

public class TokenLoginDialog extends BaseDialog{

    /**
     * Delay before the first attempt. It is used both by initData and by show.
     */
    private static final long FIRST_RETRY_DELAY_MS = 2000L;
    private static final int MAX_RETRY_COUNT = 2;

    private Button switch_account_btn;
    private TextView user_name_tv;
    private boolean busRegistered;
    /**
     * Shared across attempts. It is reset on each fresh show, on success and on switching
     * accounts, so every new session starts with the full retry budget.
     */
    private final RetryBackoff retryBackoff = new RetryBackoff(MAX_RETRY_COUNT, 1500L);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Once the retry count from retryBackoff reaches MAX_RETRY_COUNT (2), the attempt is marked as
     * the last one. Only then may the view model clear the token on failure; earlier attempts keep
     * it for the next retry.
     */
    private final Runnable tokenLoginTask = new Runnable() {
        @Override
        public void run() {
            TokenLoginViewModel tokenLoginViewModel = new TokenLoginViewModel();
            tokenLoginViewModel.setContext(getContext());
            tokenLoginViewModel.setLastAttempt(retryBackoff.getRetryCount() >= MAX_RETRY_COUNT);
            tokenLoginViewModel.loadDatas();
        }
    };

    public TokenLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        switch_account_btn = findViewById(ResourcesUtil.getIdId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));

        // The pending task is cancelled first, so a scheduled login cannot fire after the user has
        // chosen to switch accounts.
        switch_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTokenLoginTask();
                dismisDialog();
                showLogin();
            }
        });
        user_name_tv = findViewById(ResourcesUtil.getIdId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));

        AVLoadingIndicatorView loadingIndicatorView = findViewById(ResourcesUtil.getIdId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));
        // The indicator is optional. When the layout lacks it, nothing is coloured or shown.
        if (loadingIndicatorView != null) {
            loadingIndicatorView.setIndicatorColor(
                    Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
            loadingIndicatorView.show();
        }
    }

    @Override
    protected void initData() {
        retryBackoff.reset();
        refreshUserName();
        scheduleTokenLogin(FIRST_RETRY_DELAY_MS);
    }

    private void refreshUserName() {
        Uinfo uInfo = SDKManager.getInstance().getLasetUinfo();
        if (user_name_tv != null && uInfo != null) {
            // Prefers the mobile number and falls back to uname when the mobile is empty. If the
            // view or the user info is null, the label is left unchanged.
            String userName = TextUtils.isEmpty(uInfo.mobile) ? uInfo.uname : uInfo.mobile;
            user_name_tv.setText(userName);
        }
    }

    /**
     * Cancels any pending task first so at most one attempt is queued; initData and show can both
     * call this. A negative delay is clamped to 0, which runs the task as soon as possible.
     */
    private void scheduleTokenLogin(long delayMs) {
        cancelTokenLoginTask();
        mainHandler.postDelayed(tokenLoginTask, Math.max(0, delayMs));
    }

    private void cancelTokenLoginTask() {
        mainHandler.removeCallbacks(tokenLoginTask);
    }

    /**
     * Posted to the SDK main handler. dismiss also cancels the task and unregisters the bus. The
     * token is cleared before the account dialog opens, so the next login cannot reuse it.
     */
    private void showLogin() {
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                retryBackoff.reset();
                SpUtils.putValue(SDKConstants.switch_account_btn, true);
                dismiss();
                SpUtils.putValue(SDKConstants.token, "");

                DialogManager.getInstance().showAccountDialog();
            }
        });
    }

    /**
     * A negative delay from nextDelayMs means the retries are used up, and false sends the caller
     * to the fallback path. Otherwise it logs a breadcrumb with the retry count, delay, code and
     * message, then queues the next attempt.
     */
    private boolean tryScheduleRetry(LoginBean loginBean) {
        long delayMs = retryBackoff.nextDelayMs();
        if (delayMs < 0) {
            return false;
        }
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + retryBackoff.getRetryCount()
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + delayMs
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + loginBean.code
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + loginBean.msg);
        scheduleTokenLogin(delayMs);
        return true;
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onTokenLogin(LoginBean loginBean) {
        // Other login beans can travel on the same bus, so only events tagged TOKEN_LOGIN are
        // handled.
        if (loginBean == null || loginBean.getBusAction() != BusAction.TOKEN_LOGIN) {
            return;
        }
        if (loginBean.code != SDKConstants.Codes.success) {
            if (tryScheduleRetry(loginBean)) {
                return;
            }
            // Uses a fixed fallback text when the server message is empty.
            showShort(TextUtils.isEmpty(loginBean.msg)
                    ? StringFog.decrypt(new byte[]{}, new byte[]{}) : loginBean.msg);
            showLogin();
            return;
        }
        retryBackoff.reset();
        dismiss();
        exitAllDialog();
    }

    @Override
    public void dismiss() {
        cancelTokenLoginTask();
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Only a change from hidden to showing registers the bus and restarts the login sequence.
        // Calling show again on a visible dialog does not queue extra attempts.
        boolean wasShowing = isShowing();
        super.show();
        if (!wasShowing && isShowing()) {
            if (!busRegistered) {
                Bus.getDefault().register(this);
                busRegistered = true;
            }
            retryBackoff.reset();
            refreshUserName();
            scheduleTokenLogin(FIRST_RETRY_DELAY_MS);
        }
    }
}
