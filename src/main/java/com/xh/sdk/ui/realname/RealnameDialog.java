/*
 * Collects a real name and an ID number, sends them through RealnameViewModel and reacts to the
 * verification result that comes back as a bus event. The dialog registers with Bus when it
 * becomes visible and unregisters when it is dismissed, so onRealname is only wired up while it is
 * on screen. A successful check opens RealnameSuccessDialog, whose dismissal hands control back to
 * SDKManager's login handling. A rejected check closes every dialog and logs out. The close button
 * dismisses the dialog and also reports a logout while the duration data says the game has not
 * been entered.
 */
package com.xh.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.DurationBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.widget.EditTextWithDel;

/**
 * Implements Runnable so the dialog can be posted to a handler and shown from there.
 */
public class RealnameDialog extends BaseDialog implements Runnable {
    public EditTextWithDel edit_xh_name;
    public EditTextWithDel edit_xh_id_card;
    public Button bt_verification;
    public int bt_verification_id;
    private ImageView xh_close;
    private int xh_close_id;

    /**
     * Tracks Bus registration so that repeated show or dismiss calls neither register twice nor
     * unregister an object that is not registered.
     */
    private boolean busRegistered;

    public RealnameDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        // The resource ids are kept in fields because onClick compares viewId against them.
        goneBack();
        xh_close_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_close = findViewById(xh_close_id);
        xh_close.setOnClickListener(this);

        edit_xh_name = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        edit_xh_id_card = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));

        bt_verification_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        bt_verification = findViewById(bt_verification_id);
        bt_verification.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void run() {
        showDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are throttled per view id, so a quick second tap on the same button is dropped.
        if (ThrottleUtil.shouldThrottle(viewId + "")) {
            return;
        }
        if (viewId == bt_verification_id) {
            // The loading indicator stays up through the one second delay and the request;
            // doinRealname or onRealname is what closes it.
            showLoading();
            SDKManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doinRealname();
                }
            }, 1000);
        } else if (viewId == xh_close_id) {
            DurationBean durationBean = SDKManager.getInstance().getDurationBean();
            // closing before the game may be entered counts as a logout
            if (durationBean != null && durationBean.data != null && !durationBean.data.enter_game) {
                dismisDialog();
                if (SDKManager.getInstance().getLogoutListener() != null) {
                    SDKManager.getInstance().getLogoutListener().onLogoutSuccess();
                }
            } else {
                dismisDialog();
            }

        }
    }


    /**
     * If either input check fails, the loading indicator is closed here and no request is made.
     * Otherwise a new view model is built for each attempt and given the loading dialog, and the
     * result arrives later in onRealname through the bus.
     */
    public void doinRealname() {
        String real_name = edit_xh_name.getText().toString().trim();
        String id_card = edit_xh_id_card.getText().toString().trim();
        if (!checkName(real_name)) {
            dismisLoading();
            return;
        }
        if (!checkId(id_card)) {
            dismisLoading();
            return;
        }
        RealnameViewModel realnameViewModel = new RealnameViewModel();
        realnameViewModel.setContext(getContext());
        realnameViewModel.setRealName(real_name);
        realnameViewModel.setLoadingDialog(getLoadingDialog());
        realnameViewModel.setIdNumber(id_card);
        realnameViewModel.loadDatas();
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onRealname(RealnameInfoBean realnameInfoBean) {
        // A null bean or null data only closes the loading indicator, so no message is shown even
        // if the response carried one.
        if (realnameInfoBean == null || realnameInfoBean.data == null) {
            dismisLoading();
            return;
        }
        if (realnameInfoBean.code == SDKConstants.Codes.success) {
            SDKManager.getInstance().setRealnameInfoBean(realnameInfoBean);
            // When enter_game is false, the duration tip is shown with the server's error message
            // instead of the auth result being handled.
            if (realnameInfoBean.data.enter_game) {
                // Results 0 and 2 end the session: a toast is shown, all dialogs on the host
                // activity are closed, this dialog is dismissed (which also unregisters it from
                // Bus) and the SDK logs out. Values other than 0 to 3 take neither branch.
                if (realnameInfoBean.data.auth_result == 0||realnameInfoBean.data.auth_result == 2) {
                    ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    Activity hostActivity = getHostActivity();
                    if (hostActivity != null) {
                        DialogController.getInstance().closeAll(hostActivity);
                    }
                    dismiss();
                    XhImp.getInstance().logout(getContext());
                } else if (realnameInfoBean.data.auth_result == 1||realnameInfoBean.data.auth_result == 3) {
                    // The new access token is stored before the success dialog opens, so later
                    // requests that read SDKConstants.token use it.
                    SpUtils.putValue(SDKConstants.token, realnameInfoBean.data.access_token);
                    RealnameSuccessDialog realnameSuccessDialog = new RealnameSuccessDialog(getContext());
                    if(realnameInfoBean.data.id_info != null) {
                        realnameSuccessDialog.setName(realnameInfoBean.data.id_info.real_name);
                        realnameSuccessDialog.setId(realnameInfoBean.data.id_info.id_number);
                    }
                    realnameSuccessDialog.showDialog();
                    // Dismissing the success dialog, for example through its OK button, passes
                    // control on to the login dialog flow.
                    realnameSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SDKManager.getInstance().handleLoginDialog();

                        }
                    });
                }
            } else {
                DialogManager.getInstance().showDurationTips(realnameInfoBean.data.error_msg);
            }
        } else {
            ToastUitl.showShort(realnameInfoBean.getMsg());
        }
    }


    @Override
    public void show() {
        boolean wasShowing = isShowing();
        // The inputs are cleared on every show, because the same dialog instance can be shown
        // again after a failed or cancelled attempt.
        if (edit_xh_name != null && edit_xh_id_card != null) {
            edit_xh_name.setText("");
            edit_xh_id_card.setText("");
        }
        super.show();
        // Registers only on a hidden-to-visible transition that actually happened, so calling show
        // on a dialog that is already visible does not register it again.
        if (!wasShowing && isShowing() && !busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before the base dismiss, so no result event reaches a dialog that is
        // closing.
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }
}
