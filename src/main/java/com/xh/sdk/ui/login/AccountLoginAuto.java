/*
 * Shows a saved account name with a loading indicator. When initData has a non-empty name and
 * password, it fires a login through AccountLoginAutoViewModel after a 2000 ms delay. The result
 * comes back as a LoginBean on the event bus tagged ACCOUNT_AUTO_LOGIN: success closes all
 * dialogs, failure shows the message and falls back to the account dialog. The switch-account
 * button and missing credentials also cancel the pending task and go to the account dialog. Bus
 * registration lasts from the show call that makes the dialog visible until dismiss.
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
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;

public class AccountLoginAuto extends BaseDialog {

    private String userName;
    private String userPaw;

    private Button switch_account_btn;
    private TextView user_name_tv;
    /**
     * Uses the main looper, so the delayed login always runs on the UI thread, whichever thread
     * scheduled it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in cancelAutoLoginTask can find and drop it.
     * It reads userName and userPaw when it runs, not when it is posted, so values set or cleared
     * during the delay are the ones used.
     */
    private final Runnable autoLoginTask = new Runnable() {
        @Override
        public void run() {
            doinLogin(userName, userPaw);
        }
    };
    /**
     * Keeps register and unregister paired, so repeated show or dismiss calls never register or
     * unregister twice.
     */
    private boolean busRegistered;

    public AccountLoginAuto(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        switch_account_btn = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        switch_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
        user_name_tv = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        AVLoadingIndicatorView loading = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (loading != null) {
            loading.setIndicatorColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
            loading.show();
        }
    }

    /**
     * Cancels on the calling thread before posting, so a pending auto login cannot fire while the
     * switch is queued. Dismiss also unregisters from the bus. Clearing the credentials and the
     * stored token means a later initData routes straight back here.
     */
    private void showLogin() {
        cancelAutoLoginTask();
        SDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SpUtils.putValue(SDKConstants.switch_account_btn, true);
                dismiss();
                userName = "";
                userPaw = "";
                SpUtils.putValue(SDKConstants.token, "");
                DialogManager.getInstance().showAccountDialog();
            }
        });

    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPaw(String userPaw) {
        this.userPaw = userPaw;
    }

    @Override
    protected void initData() {
        // Either credential empty skips the timer entirely and goes to the manual account dialog.
        if (TextUtils.isEmpty(userName)) {
            showLogin();
            return;
        }
        if (TextUtils.isEmpty(userPaw)) {
            showLogin();
            return;
        }
        if (user_name_tv != null) {
            user_name_tv.setText(userName);
        }
        // Cancelling before posting leaves only one pending login even if initData runs again
        // within the 2000 ms.
        cancelAutoLoginTask();
        mainHandler.postDelayed(autoLoginTask, 2000);
    }

    private void cancelAutoLoginTask() {
        mainHandler.removeCallbacks(autoLoginTask);
    }

    /**
     * Builds a fresh view model per attempt. Its onSuccess tags and posts the response, which
     * arrives back in onLogin.
     */
    private void doinLogin(String userName, String userPaw) {
        AccountLoginAutoViewModel viewModel = new AccountLoginAutoViewModel();
        viewModel.setContext(getContext());
        viewModel.setUserName(userName);
        viewModel.setPassword(userPaw);
        viewModel.loadDatas();
    }

    /**
     * The bus delivers on the main thread. Other login flows post LoginBean too (AccountViewModel
     * tags its beans ACCOUNT_LOGIN), so only beans tagged ACCOUNT_AUTO_LOGIN are handled. The
     * loading indicator is dismissed on both success and failure.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {
        if (loginBean == null) return;
        if (loginBean.getBusAction() != BusAction.ACCOUNT_AUTO_LOGIN) {
            return;
        }
        dismisLoading();
        if (loginBean.getCode() == SDKConstants.Codes.success) {
            exitAllDialog();
            dismiss();
        } else {
            showShort(loginBean.getMsg());
            showLogin();
        }
    }

    /**
     * Cancelling here means closing the dialog during the delay stops the login from being sent.
     */
    @Override
    public void dismiss() {
        cancelAutoLoginTask();
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    /**
     * Registers only if this call made the dialog visible. Calling show on an already showing
     * dialog, or a show that leaves it hidden, registers nothing.
     */
    @Override
    public void show() {
        boolean wasShowing = isShowing();
        super.show();
        if (!wasShowing && isShowing() && !busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }
}
