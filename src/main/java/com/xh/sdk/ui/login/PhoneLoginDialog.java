/*
 * Phone quick-login dialog. Text watchers copy the phone and code fields into fields, and clicks
 * are routed by view id. When the inputs pass their checks, a click starts either a code request
 * or a login request through a view model. Results come back later on the event bus. The two
 * receiver methods filter posted beans by bus action and then either close dialogs or show the
 * message. Bus registration follows the dialog's visibility: it registers when the dialog first
 * becomes visible and unregisters on dismiss, so results only reach an open dialog.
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

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.AgreementDialog;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * 手机快捷登录
 */
public class PhoneLoginDialog extends BaseDialog {
    private EditTextWithDel edit_xh_phone;
    private EditTextWithDel edit_xh_code;
    private TextView bt_get_code;
    /**
     * Resource ids resolved in initView and compared against viewId in onClick; as int fields they
     * stay zero until initView has run.
     */
    private int bt_get_code_id;
    private int tv_phone_register_id;
    private int tv_account_login_id;
    private Button bt_login;
    private int bt_login_id;
    /**
     * Latest text of the two input fields, copied by the text watchers; each stays null until its
     * field is first edited, and the check methods receive it as is.
     */
    private String phone;
    private String code;
    private boolean select = false;
    private CheckBox ck_agreement;
    private int ck_agreement_id;
    private CallBack getCodeCallBack;
    /**
     * Guards show and dismiss so the dialog registers with the bus at most once and unregisters
     * only when it did register.
     */
    private boolean busRegistered;

    public PhoneLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by name at runtime through ResourcesUtil rather than through a
        // generated resource constant.
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
    }

    @Override
    protected void initView() {
        // Each view is found by a name-based id lookup; if the name is missing from the layout,
        // findViewById returns null and the listener call on the next line throws.
        edit_xh_phone = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        ));
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caches the text on every edit so onClick reads the value without touching the
                // view; clearing the field leaves an empty string, not null.
                phone = s.toString();
            }
        });
        edit_xh_code = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        ));
        edit_xh_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();
            }
        });
        bt_get_code_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
        // The id is kept in a field because onClick needs it to recognise this button.
        bt_get_code = findViewById(bt_get_code_id);
        bt_get_code.setOnClickListener(this);
        tv_phone_register_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
        TextView tv_phone_register = findViewById(tv_phone_register_id);
        tv_phone_register.setOnClickListener(this);

        tv_account_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
        TextView tv_account_login = findViewById(tv_account_login_id);
        tv_account_login.setOnClickListener(this);

        bt_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
        bt_login = findViewById(bt_login_id);
        bt_login.setOnClickListener(this);

        TextView tv_agreement = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        ));
        tv_agreement.setOnClickListener(this);
        // setFlags replaces all paint flags, so anti-aliasing is switched back on right after the
        // underline is set.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        TextView tv_privacy = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        ));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);

        ck_agreement_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        );
        ck_agreement = findViewById(ck_agreement_id);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // viewId is inherited from BaseDialog and is read after the super call; the branches below
        // compare it with the ids saved in initView.
        super.onClick(v);
        // Repeated clicks on the same view are dropped while ThrottleUtil reports them as too
        // frequent, keyed by the id as a string.
        if (ThrottleUtil.shouldThrottle(viewId + "")) return;
        if (viewId == tv_phone_register_id) {
            DialogManager.getInstance().showPhoneRegisterDialog();
        } else if (viewId == tv_account_login_id) {
            DialogManager.getInstance().showForgetPasswordDialog();
        } else if (viewId == bt_get_code_id) {//点击获取验证码
            // The code request needs only a valid phone; the agreement box is not checked here.
            if (!checkPhone(phone)) {
                return;
            }
            // A fresh view model is built per click; its result arrives later as a bus post
            // handled by onGetCode.
            PhoneLoginGetCodeViewModel phoneLoginGetCodeViewModel = new PhoneLoginGetCodeViewModel();
            phoneLoginGetCodeViewModel.setPhone(phone);
            phoneLoginGetCodeViewModel.setLoadingDialog(getLoadingDialog());
            phoneLoginGetCodeViewModel.setContext(getContext());
            phoneLoginGetCodeViewModel.loadDatas();
        } else if (viewId == bt_login_id) {
            // Login checks run in the order phone, code, agreement box, and the first failing
            // check ends the click.
            if (!checkPhone(phone)) {
                return;
            }
            if (!checkcode(code)) {
                return;
            }
            if (!checkCheckBox(ck_agreement)) {
                return;
            }
            // The result is posted on the bus with the PHONE_LOGIN action and lands in onLogin.
            PhoneViewModel phoneViewModel = new PhoneViewModel();
            phoneViewModel.setContext(getContext());
            phoneViewModel.setLoadingDialog(getLoadingDialog());
            phoneViewModel.setCode(code);
            phoneViewModel.setMobile(phone);
            phoneViewModel.loadDatas();
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        )) {// 用户协议
            // Each link of the init config chain is null-checked; if any link is missing, the
            // click does nothing.
            if (SDKManager.getInstance().getInitBean() != null && SDKManager.getInstance().getInitBean().data != null && SDKManager.getInstance().getInitBean().data.url != null && SDKManager.getInstance().getInitBean().data.url.privacy != null) {
                AgreementDialog agreementDialog = new AgreementDialog(getContext());
                agreementDialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();
            }
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(
                new byte[]{},
                new byte[]{})
        )) {// 隐私政策
            if (SDKManager.getInstance().getInitBean() != null && SDKManager.getInstance().getInitBean().data != null && SDKManager.getInstance().getInitBean().data.url != null && SDKManager.getInstance().getInitBean().data.url.privacy != null) {
                AgreementDialog agreementDialog = new AgreementDialog(getContext());
                agreementDialog.setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
            }
        }
    }


    /**
     * 快捷注册/登录
     *
     * @param loginBean
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {
        // Every LoginBean posted on the bus reaches this receiver, so beans from other flows are
        // screened out by their bus action.
        if (loginBean == null || loginBean.getBusAction() != BusAction.PHONE_LOGIN) {
            return;
        }
        // On success, all dialogs held for the host activity are removed, and then this one is
        // dismissed, which also unregisters it from the bus.
        if (loginBean.code == SDKConstants.Codes.success) {
            //登录成功，关闭弹窗
            Activity hostActivity = getHostActivity();
            if (hostActivity != null) {
                DialogController.getInstance().removeAllDialog(hostActivity);
            }
            dismisDialog();
        } else {
            showShort(loginBean.getMsg());
        }
    }

    /**
     * 获取快速登陆验证码
     *
     * @param baseBean
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onGetCode(BaseBean baseBean) {
        // Only code responses tagged for quick login are handled; code requests from other screens
        // post the same bean type.
        if (baseBean == null || baseBean.getBusAction() != BusAction.GETCODE_PHONE_LOGIN) {
            return;
        }
        showShort(baseBean.getMsg());
        if (baseBean.code == SDKConstants.Codes.success) {
            // Starts the countdown on the get-code button and moves focus to the code field so the
            // user can type the code at once.
            startCountDownTimer(bt_get_code);
            focusEdit(edit_xh_code);
        } else {
            showShort(baseBean.getMsg());
        }
    }

    @Override
    public void show() {
        // The showing state is read before super.show, so registration happens only on the change
        // from hidden to visible and only if the show actually took effect.
        boolean showing = isShowing();
        super.show();
        if (!showing && isShowing() && !busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before dismissing so no bus event reaches the dialog after it closes.
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }
}
