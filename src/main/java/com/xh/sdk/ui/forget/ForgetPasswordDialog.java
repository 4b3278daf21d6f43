/*
 * Dialog for resetting a password by phone. Text watchers keep the trimmed phone, code and
 * password current. The get-code link and the confirm button each validate input and then start a
 * view model request. Replies come back later as bus events, which the dialog filters by their bus
 * action. The dialog is subscribed to the bus only between a show that makes it visible and
 * dismiss. A successful reset removes the host activity's dialogs, when that activity exists, and
 * opens the account dialog.
 */
package com.xh.sdk.ui.forget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.EditTextWithDel;

public class ForgetPasswordDialog extends BaseDialog {
    public ForgetPasswordDialog(Context context) {
        super(context);
    }

    /**
     * Each view is paired with its resolved resource id, and onClick compares the clicked id
     * against these ids.
     */
    private EditTextWithDel edit_xh_phone;
    private int edit_xh_phone_id;
    private EditTextWithDel edit_xh_code;
    private int edit_xh_code_id;
    private TextView tv_getcode;
    private int tv_getcode_id;
    private EditTextWithDel edit_xh_pw;
    private int edit_xh_pw_id;
    private TextView tv_error_message;
    private int tv_error_message_id;
    private Button bt_confirm;
    private int bt_confirm_id;

    /**
     * These stay null until the matching field first changes. Validation therefore receives null
     * for a field the user never touched.
     */
    private String phone;
    private String code;
    private String password;

    private View fl_code;
    private View fl_pw;

    /**
     * Set by show and cleared by dismiss, so the dialog registers and unregisters with the bus at
     * most once per visible period.
     */
    private boolean busRegistered;

    @Override
    protected int getLayoutId() {
        // The layout id is looked up at runtime from a name string through ResourcesUtil rather
        // than a generated constant.
        return ResourcesUtil.getLayoutId(getContext(),StringFog.decrypt(new byte[]{},
                new byte[]{}));
    }

    @Override
    protected void initView() {

        // Every id is resolved before the findViewById calls below, which depend on them.
        edit_xh_phone_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{},
                new byte[]{}));
        edit_xh_code_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
                new byte[]{}));
        edit_xh_pw_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
                new byte[]{}));
        tv_error_message_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
                new byte[]{}));
        tv_getcode_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
                new byte[]{}));
        bt_confirm_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
                new byte[]{}));

        edit_xh_phone = findViewById(edit_xh_phone_id);
        edit_xh_code = findViewById(edit_xh_code_id);
        edit_xh_pw = findViewById(edit_xh_pw_id);
        tv_error_message = findViewById(tv_error_message_id);
        tv_getcode = findViewById(tv_getcode_id);
        // The dialog itself is the click listener, and onClick tells the two views apart by id.
        tv_getcode.setOnClickListener(this);
        bt_confirm = findViewById(bt_confirm_id);
        bt_confirm.setOnClickListener(this);

        fl_code = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{},
                new byte[]{})));
        fl_pw = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{},
                new byte[]{})));
    }

    @Override
    protected void initData() {
        edit_xh_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the trimmed text, so " 138 " is kept as "138".
                phone = editable.toString().trim();
            }
        });


        edit_xh_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString().trim();
            }
        });
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Runs before the comparison, which reads the inherited viewId field.
        super.onClick(v);
        if (viewId == bt_confirm_id){
            resetPasswords();
        }else if (viewId == tv_getcode_id){
            getCode();
        }
    }

    /**
     * Stops if the phone check fails. Otherwise it builds a new view model on each click, shares
     * the dialog's loading dialog with it and starts the request. The result arrives later in
     * onGetCode.
     */
    private void getCode(){

        if (!checkPhone(phone)){
            return;
        }

        FogetPasswordGetCodeViewModel model = new FogetPasswordGetCodeViewModel();
        model.setPhone(phone);
        model.setLoadingDialog(getLoadingDialog());
        model.setContext(getContext());
        model.loadDatas();
    }

    /**
     * Runs on the main thread. Every BaseBean posted on the bus reaches this method, so any event
     * whose action is not GETCODE_FIND_PWD is ignored.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onGetCode(BaseBean bean){
        if (bean == null || bean.getBusAction() != BusAction.GETCODE_FIND_PWD){
            return;
        }
        // The message is shown for both success and failure. The countdown on the link and the
        // focus move to the code field happen only on success.
        showShort(bean.getMsg());
        if (bean.getCode() == SDKConstants.Codes.success){
            startCountDownTimer(tv_getcode);
            focusEdit(edit_xh_code);
        }
    }

    /**
     * Checks phone, then code, then password, and returns at the first check that fails. The view
     * model also returns from initDatas without building a request if any value it needs is null.
     */
    private void resetPasswords(){
        if (!checkPhone(phone)){
            return;
        }

        if (!checkcode(code)){
            return;
        }

        if (!checkPassword(password)){
            return;
        }

        ForgetPasswordViewModel model = new ForgetPasswordViewModel();
        model.setContext(getContext());
        model.setCodeType(CodeType.FINDPWD);
        model.setMobile(phone);
        model.setLoadingDialog(getLoadingDialog());
        model.setPassword(password);
        model.setCode(code);
        model.loadDatas();
    }

    /**
     * Shares the bus with onGetCode, so only FIND_PWD replies get past the filter.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onForgetPassword(BaseBean bean){
        if (bean == null || bean.getBusAction() != BusAction.FIND_PWD){
            return;
        }

        if (bean.code == SDKConstants.Codes.success){
            // The success message goes through ToastUitl instead of the dialog's showShort, and
            // this dialog is dismissed a few lines later.
            ToastUitl.showShort(bean.getMsg());
            Activity activity = getHostActivity();
            if (activity != null){
                DialogController.getInstance().removeAllDialog(activity);
            }

            // Order: the host activity's dialogs are removed first, then the account dialog is
            // shown, and finally this dialog is dismissed, which also unregisters it from the bus.
            DialogManager.getInstance().showAccountDialog();
            dismiss();
        }else {
            showShort(bean.getMsg());
        }
    }

    @Override
    public void dismiss() {
        // The flag stops a second unregister when dismiss is called more than once.
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Visibility is captured before super.show so that only a hidden-to-visible change
        // registers. Calling show on a dialog that is already showing registers nothing.
        boolean isShowing = isShowing();
        super.show();
        // register for bus events once, when the dialog has actually become visible
        if (!isShowing && isShowing() && !busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }
}
