/*
 * Shows a phone-number registration form: initView binds the phone, code and password inputs,
 * which copy their trimmed text into fields on each edit, and wires the buttons and links to
 * onClick. Requesting a code and registering each pass those fields to a view model that is
 * created on first use, then call loadDatas. The results come back as bus events to onGetCode and
 * onRegister. Bus registration follows the dialog's visibility: show registers when the dialog
 * becomes visible and dismiss unregisters, with busRegistered keeping the two paired.
 */
package com.xh.sdk.ui.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.InitBean;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.AgreementDialog;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * 手机号注册使用的dialog
 */
public class PhoneRegisterDialog extends BaseDialog {

    public EditTextWithDel edit_xh_phone, edit_xh_code, edit_xh_pw;
    public TextView bt_get_code, tv_error_message;
    /**
     * Resolved view ids are kept in fields because onClick dispatches by comparing the clicked id,
     * not the view reference.
     */
    public int bt_get_code_id, bt_login_id;
    /**
     * Latest trimmed text of the three inputs, null until the user first edits the matching field;
     * validation reads these instead of the views.
     */
    private String phone, code, password;
    private int tv_phone_login_id, tv_account_login_id, ck_agreement_id, tv_agreement_id, tv_privacy_id;
    private CheckBox ck_agreement;
    /**
     * Created on first use and then reused, with its inputs set again before every request.
     */
    private PhoneRegisterViewModel phoneRegisterViewModel;
    private RegisterGetCodeViewModel registerGetCodeViewModel;
    /**
     * True while this dialog is registered on the bus, so repeated show or dismiss calls never
     * register or unregister twice.
     */
    private boolean busRegistered;

    public PhoneRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by name at runtime through ResourcesUtil rather than through a
        // generated resource constant.
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        edit_xh_phone = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored on every edit so the click handlers see the current value; trimming keeps
                // surrounding spaces out of validation and the request.
                phone = s.toString().trim();
            }
        });
        edit_xh_code = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        edit_xh_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString().trim();
            }
        });
        edit_xh_pw = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString().trim();
            }
        });
        // The id is stored as well as the view so onClick can match it.
        bt_get_code_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        bt_get_code = findViewById(bt_get_code_id);
        bt_get_code.setOnClickListener(this);
        // 初始化登录按钮
        bt_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        findViewById(bt_login_id).setOnClickListener(this);
        // 错误提示文本
        tv_error_message = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        // 初始化手机号登录
        tv_phone_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        TextView tv_phone_login = findViewById(tv_phone_login_id);
        // The phone-login and account-login links may be absent from the layout, so a missing view
        // is skipped rather than given a listener.
        if (tv_phone_login != null) {
            tv_phone_login.setOnClickListener(this);
        }
        // 账号登录
        tv_account_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        TextView tv_account_login = findViewById(tv_account_login_id);
        if (tv_account_login != null) {
            tv_account_login.setOnClickListener(this);
        }
        ck_agreement_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        ck_agreement = findViewById(ck_agreement_id);
        tv_agreement_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        TextView tv_agreement = findViewById(tv_agreement_id);
        if (tv_agreement != null) {
            tv_agreement.setOnClickListener(this);
            TextPaint paint = tv_agreement.getPaint();
            // setFlags replaces all of the paint's flags, so antialiasing has to be switched back
            // on in the next line.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
        }
        tv_privacy_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        TextView tv_privacy = findViewById(tv_privacy_id);
        if (tv_privacy != null) {
            tv_privacy.setOnClickListener(this);
            TextPaint paint = tv_privacy.getPaint();
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; viewId, compared below, is a base dialog field.
        super.onClick(v);
        // 防止用户疯狂点击...
        if (ThrottleUtil.shouldThrottle(viewId + "")) return;

        if (viewId == bt_get_code_id) {
            getCode();
        } else if (viewId == bt_login_id) {
            doinPhoneLogin();
        } else if (viewId == tv_phone_login_id) {
            DialogManager.getInstance().showPhoneLoginDialog();
        } else if (viewId == tv_account_login_id) {
            // Switching to account login removes every dialog tracked for the host activity, opens
            // the account dialog, then dismisses this one, which also unregisters it from the bus.
            Activity hostActivity = getHostActivity();
            if(hostActivity != null){
                DialogController.getInstance().removeAllDialog(hostActivity);
            }
            DialogManager.getInstance().showAccountDialog();
            this.dismiss();
        } else if (viewId == tv_agreement_id) {
            // 代表用户注册协议
            InitBean.DataBean.UrlBean.PrivacyBean privacyBean = getPrivacyBean();
            // Both agreement links open an AgreementDialog, each with a different URL from the
            // init data; nothing opens if the init data has no privacy block.
            if (privacyBean != null) new AgreementDialog(getContext()).setUrl(privacyBean.user_agreement_url).showDialog();
        } else if (viewId == tv_privacy_id) {
            // 表示隐私政策
            InitBean.DataBean.UrlBean.PrivacyBean privacyBean = getPrivacyBean();
            if (privacyBean != null) new AgreementDialog(getContext()).setUrl(privacyBean.privacy_policy_url).showDialog();
        }
    }

    /**
     * 隐私政策数据
     */
    private InitBean.DataBean.UrlBean.PrivacyBean getPrivacyBean(){
        InitBean initBean = SDKManager.getInstance().getInitBean();
        // Checks each level of initBean.data.url in turn, so a missing level yields null instead
        // of throwing.
        if(initBean != null && initBean.data != null && initBean.data.url != null) return initBean.data.url.privacy;
        return null;
    }

    /**
     * 手机号登录
     */
    public void doinPhoneLogin() {
        // 验证手机账号
        if (!checkPhone(this.phone)) return;

        // 验证验证码是否有效
        if (!checkcode(this.code)) return;

        // 验证密码是否有效
        if (!checkPassword(this.password)) return;

        // 验证用户协议是否同意
        if (!checkCheckBox(this.ck_agreement)) return;

        // Reached only after phone, code, password and agreement checks all pass, in that order,
        // stopping at the first failure.
        if (phoneRegisterViewModel == null) {
            phoneRegisterViewModel = new PhoneRegisterViewModel();
        }
        // The loading dialog, inputs and context are set on the reused model every time, so values
        // from an earlier attempt are overwritten before loadDatas runs.
        phoneRegisterViewModel.setLoadingDialog(getLoadingDialog());
        phoneRegisterViewModel.setCode(code);
        phoneRegisterViewModel.setMobile(phone);
        phoneRegisterViewModel.setPassword(password);
        phoneRegisterViewModel.setContext(getContext());
        phoneRegisterViewModel.loadDatas();
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        // 验证手机账号
        if (!checkPhone(this.phone)) return;

        // Only the phone number is validated here, since a code request needs nothing else.
        if (registerGetCodeViewModel == null) {
            registerGetCodeViewModel = new RegisterGetCodeViewModel();
        }
        registerGetCodeViewModel.setLoadingDialog(getLoadingDialog());
        registerGetCodeViewModel.setPhone(phone);
        registerGetCodeViewModel.loadDatas();
    }

    /**
     * 获取验证码访问回调
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onGetCode(BaseBean getCodeBean) {
        // Receives BaseBean events on the main thread; the message is shown for any result, while
        // the countdown and the focus on the code field happen only on the success code.
        if(getCodeBean == null) return;
        showShort(getCodeBean.getMsg());
        if (getCodeBean.getCode() == SDKConstants.Codes.success) {
            // 成功开启定时器给按钮
            startCountDownTimer(bt_get_code);
            // 让验证码也获取焦点
            focusEdit(edit_xh_code);
        }
    }

    /**
     * 手机号注册结果
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onRegister(LoginBean loginBean){
        // Filters on REG_LOGIN so login results posted by other flows are ignored; a failed
        // registration does nothing here.
        if(loginBean == null || loginBean.getBusAction() != BusAction.REG_LOGIN) return;
        if(loginBean.getCode() == SDKConstants.Codes.success){
            // 登录成功，这个时候关闭所有界面
            Activity hostActivity = getHostActivity();
            // All dialogs of the host activity are closed before the result is handed to
            // SDKManager.
            if(hostActivity != null) DialogController.getInstance().closeAll(hostActivity);
            SDKManager.getInstance().handleLoginSuccess(loginBean);
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before the base dismiss; clearing the flag makes a second dismiss skip the
        // unregister.
        if(busRegistered){
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Visibility is sampled before and after super.show, so registration happens only on a
        // real change from hidden to shown, not on a repeated show or when showing failed.
        boolean isShowing = this.isShowing();
        super.show();
        if(!isShowing && this.isShowing() && !busRegistered){
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }
}
