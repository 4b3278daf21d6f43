/*
 * A login dialog for signing in with an account name and password, which it tries to fill in from
 * a random account that the server returns. initData starts the random-account request, and
 * onGetRandomAccount writes any successful result into both fields. The register button trims and
 * checks the inputs and the agreement checkbox, then starts a QuickLoginViewModel. onLogin handles
 * only login events tagged QUICK_LOGIN: on success it closes the host activity's dialogs and hands
 * the result to SDKManager. The event bus is registered in show and unregistered in dismiss, so
 * both receivers get events only while it is registered.
 */
package com.xh.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.RandomAccounBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.AgreementDialog;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.EditTextWithDel;

public class QuickLoginDialog extends BaseDialog {

    public EditTextWithDel edit_xh_account;
    public EditTextWithDel edit_xh_pw;
    public Button bt_register;

    /**
     * View ids are looked up at runtime through ResourcesUtil instead of compile-time R constants;
     * onClick compares viewId against bt_register_id.
     */
    public int tv_error_message_id, edit_xh_account_id, edit_xh_pw_id, bt_register_id;

    public TextView tv_error_message;

    /**
     * The text watchers keep these current; onClick overwrites them with trimmed copies before
     * validating.
     */
    private String userName, password;
    private boolean select = false;
    private CheckBox ck_agreement;
    private int ck_agreement_id;
    /**
     * Tracks bus registration so show and dismiss register and unregister at most once each.
     */
    private boolean busRegistered;

    public QuickLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {

        // The ids must be resolved before the findViewById calls below, which depend on them.
        edit_xh_account_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        edit_xh_pw_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        bt_register_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_error_message_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));

        edit_xh_account = findViewById(edit_xh_account_id);
        edit_xh_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the raw, untrimmed text; setText in onGetRandomAccount also passes through
                // here.
                userName = s.toString();
            }
        });

        edit_xh_pw = findViewById(edit_xh_pw_id);
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });

        tv_error_message = findViewById(tv_error_message_id);

        bt_register = findViewById(bt_register_id);
        bt_register.setOnClickListener(this);


        // onClick resolves these two ids again to tell which view was tapped; the first one
        // switches panels.
        findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))).setOnClickListener(this);//面板切换
        findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))).setOnClickListener(this);
        TextView tv_agreement = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_agreement.setOnClickListener(this);

        // setFlags replaces every paint flag, including anti-aliasing, so the next line has to
        // turn anti-aliasing back on.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_agreement.getPaint().setAntiAlias(true);//抗锯齿


        TextView tv_privacy = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_privacy.setOnClickListener(this);

        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_privacy.getPaint().setAntiAlias(true);//抗锯齿

        // The checkbox is passed to checkCheckBox when the register button is clicked.
        ck_agreement_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        ck_agreement = findViewById(ck_agreement_id);
    }

    @Override
    protected void initData() {
        // Nothing comes back to this method; the dialog receives RandomAccounBean events from the
        // bus in onGetRandomAccount.
        GetRandomAccountViewModel getRandomAccountViewModel = new GetRandomAccountViewModel();
        getRandomAccountViewModel.setContext(getContext());
        getRandomAccountViewModel.loadDatas();
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onGetRandomAccount(RandomAccounBean randomAccounBean) {
        // A null bean or a non-success code leaves whatever the user has already typed.
        if (randomAccounBean != null) {
            if (randomAccounBean.getCode() == SDKConstants.Codes.success) {
                edit_xh_account.setText(randomAccounBean.data.uname);
                edit_xh_pw.setText(randomAccounBean.data.password);
            }
        }
    }

    public void networkConnectionFailed(Context context) {
        // Uses the context that is passed in rather than the dialog's own context, so it can be
        // called with any context.
        ToastUitl.showShort(ResourcesUtil.getString(context, ResourcesUtil.getStringId(context, StringFog.decrypt(new byte[]{}, new byte[]{}))));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The throttle key is the clicked view's id as a string, so a click within the throttle
        // window on the same view is dropped.
        if (ThrottleUtil.shouldThrottle(viewId + "")) {
            return;
        }

        if (viewId == bt_register_id) {
            // The fields are read again and trimmed here; the checks run in order (account,
            // password, agreement) and the first failure stops the login.
            userName = edit_xh_account.getText().toString().trim();
            password = edit_xh_pw.getText().toString().trim();
            if (!checkAccount(userName)) return;
            if (!checkPassword(password)) return;
            if (!checkCheckBox(ck_agreement)) return;

            // A new view model is made on every click and given the dialog's loading dialog; the
            // result arrives later in onLogin, not here.
            QuickLoginViewModel quickLoginViewModel = new QuickLoginViewModel();
            quickLoginViewModel.setContext(getContext());
            quickLoginViewModel.setUserName(userName);
            quickLoginViewModel.setLoadingDialog(getLoadingDialog());
            quickLoginViewModel.setPassword(password);
            quickLoginViewModel.loadDatas();
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {    //面板切换
            // If there is no host activity, the panel-switch tap does nothing.
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                DialogController.getInstance().showPrevious(hostActivity);
            }


        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            DialogManager.getInstance().showPhoneLoginDialog();
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            // Every level of the init data must be non-null; if any is missing, the tap opens
            // nothing.
            if (SDKManager.getInstance().getInitBean() != null && SDKManager.getInstance().getInitBean().data != null && SDKManager.getInstance().getInitBean().data.url != null && SDKManager.getInstance().getInitBean().data.url.privacy != null) {
                new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();
            }
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            if (SDKManager.getInstance().getInitBean() != null && SDKManager.getInstance().getInitBean().data != null && SDKManager.getInstance().getInitBean().data.url != null && SDKManager.getInstance().getInitBean().data.url.privacy != null) {
                new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
            }
        }
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {
        // LoginBean events that carry another bus action are ignored, so only results tagged by
        // QuickLoginViewModel are handled.
        if (loginBean != null && loginBean.getBusAction() == BusAction.QUICK_LOGIN) {
            if (loginBean != null)
                if (loginBean.getCode() == SDKConstants.Codes.success) {
                    // The dialogs are closed before SDKManager processes the login; on failure the
                    // server message is shown and the dialog stays open.
                    Activity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        DialogController.getInstance().closeAll(hostActivity);
                    }
                    SDKManager.getInstance().handleLoginSuccess(loginBean);

                    dismisLoading();

                } else {
                    showShort(loginBean.getMsg());
                }
        }
    }


    @Override
    public void dismiss() {
        // The flag check avoids unregistering twice when dismiss is called more than once.
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Registering only when the dialog goes from hidden to shown keeps a repeat show() from
        // registering again; checking isShowing after super.show confirms that it really appeared.
        boolean wasShowing = isShowing();
        super.show();
        if (!wasShowing && isShowing() && !busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }
}
