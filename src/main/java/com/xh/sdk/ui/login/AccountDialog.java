/*
 * Shows the account-and-password login dialog: it reads saved users to prefill the fields and
 * lists them in a drop-down history popup that fills the fields when an item is picked. It also
 * offers WeChat authorisation, links to other login dialogs, and opens the agreement and privacy
 * pages. initView resolves every view id by name through ResourcesUtil and hides options that the
 * SDK init data disables. initData then wires text watchers before reading the saved user. Login
 * results arrive through the event bus. The dialog registers on the bus in show and unregisters in
 * dismiss, so onLogin only receives events while the dialog is on screen.
 */
package com.xh.sdk.ui.login;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.adapter.UserListAdapter;
import com.xh.sdk.bean.InitBean;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.AgreementDialog;
import com.xh.sdk.dialog.BaseDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.oauth.QuickPhoneLoginDialog;
import com.xh.sdk.oauth.WeixinLogin;
import com.xh.sdk.widget.EditTextWithDel;

import java.util.List;

public class AccountDialog extends BaseDialog {
    /**
     * Snapshot of the saved users, taken by readLocalUser; the history click reads a fresh list
     * instead of using this one.
     */
    private List<SdkUser> allSDKUsers;
    /**
     * Mirrors of the field text, kept current by the TextWatchers in initData; the login click
     * validates and sends these values rather than reading the views.
     */
    private String password;
    private String userName;
    public TextView tv_error_message;
    public EditTextWithDel edit_xh_account, edit_xh_pw;
    public Button bt_login;
    /**
     * Resolved view ids are kept in fields because onClick compares the clicked viewId against
     * them to pick a branch.
     */
    public int bt_login_id;
    private int img_history_id;
    public int edit_xh_account_id;
    public int edit_xh_pw_id;
    public int tv_error_message_id;
    private int xh_eye_id;
    private ImageView xh_eye;
    /**
     * Password visibility state; isShowPsw returns the new value and the eye click passes the
     * current value back in.
     */
    private boolean isShowingPsw = false;
    private TextView tv_forget_password;
    private TextView tv_quick_login;
    private TextView tv_phone_login;
    private int tv_forget_password_id;
    private int tv_quick_login_id;
    private int tv_phone_login_id;

    private CheckBox ck_agreement;
    private int ck_agreement_id;
    private boolean select = false;
    private WeixinLogin weixinLoginInstance;

    public AccountDialog(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        // Both flags fall back to false if the verification SDK throws, so any failure there is
        // treated like "unavailable".
        boolean jIsInitSuccess;
        boolean jCheckVerifyEnable;
        try {
            jIsInitSuccess = JVerificationInterface.isInitSuccess();
            jCheckVerifyEnable = JVerificationInterface.checkVerifyEnable(getContext());
        } catch (Throwable e) {// NOSONAR
            jIsInitSuccess = false;
            jCheckVerifyEnable = false;
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        try {
            InitBean initBean = SDKManager.getInstance().getInitBean();
            // goneBack runs if the verification SDK is not ready, if one-click login is off, or if
            // the init data is missing (the catch below covers a null in the chain).
            if (!jIsInitSuccess || !jCheckVerifyEnable || !initBean.data.login_options.one_click_login.enabled) {
                goneBack();
            }
        } catch (Exception e) {
            goneBack();
        }
        weixinLoginInstance = WeixinLogin.getInstance(getContext());

        img_history_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        findViewById(img_history_id).setOnClickListener(this);

        edit_xh_account_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        edit_xh_pw_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_error_message_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_eye_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_forget_password_id =
                ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        edit_xh_account = findViewById(edit_xh_account_id);
        tv_error_message = findViewById(tv_error_message_id);
        edit_xh_pw = findViewById(edit_xh_pw_id);
        xh_eye = findViewById(xh_eye_id);
        xh_eye.setOnClickListener(this);
        tv_forget_password = findViewById(tv_forget_password_id);
        tv_forget_password.setOnClickListener(this);
        bt_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        bt_login = findViewById(bt_login_id);
        bt_login.setOnClickListener(this);
        tv_quick_login_id =
                ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_quick_login = findViewById(tv_quick_login_id);
        // Any failure reading the init data leaves the quick-login entry visible; only an explicit
        // false hides it.
        try {
            InitBean initBean = SDKManager.getInstance().getInitBean();
            if (!initBean.data.login_options.account_register.enabled) {
                tv_quick_login.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        tv_quick_login.setOnClickListener(this);
        tv_phone_login_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        tv_phone_login = findViewById(tv_phone_login_id);
        tv_phone_login.setOnClickListener(this);
        // root is the view whose width sizes the history popup; ensureHistoryPopupWindow returns
        // early while it is null.
        root = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));

        TextView tv_agreement = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_agreement.setOnClickListener(this);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);// 抗锯齿

        TextView tv_privacy = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_privacy.setOnClickListener(this);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);// 抗锯齿

        ck_agreement_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        ck_agreement = findViewById(ck_agreement_id);
        View wxLogin = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinLogin();
            }
        });
        // WeChat login is shown only when the init data says so; a missing or broken init chain
        // hides it.
        try {
            InitBean initBean = SDKManager.getInstance().getInitBean();
            if (initBean.data.login_options.wechat_auth.enabled) {
                wxLogin.setVisibility(View.VISIBLE);
            } else {
                wxLogin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            wxLogin.setVisibility(View.GONE);
        }
        // Applies the initial visibility to the password field through isShowPsw, called with
        // true, and stores the resulting state.
        isShowingPsw = isShowPsw(true, getContext(), edit_xh_pw, xh_eye);

    }

    /**
     * Starts WeChat authorisation only after the agreement checkbox passes checkCheckBox; any
     * exception while building or sending the request ends in a short toast instead of
     * propagating.
     */
    private void weixinLogin() {
        try {
            if (!checkCheckBox(ck_agreement)) {
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = StringFog.decrypt(new byte[]{}, new byte[]{});
            req.state = StringFog.decrypt(new byte[]{}, new byte[]{});
            // Re-obtains the shared instance if the field is null, so a send never uses a null
            // reference.
            if (weixinLoginInstance == null) {
                weixinLoginInstance = WeixinLogin.getInstance(getContext());
            }
            weixinLoginInstance.getWxApi().sendReq(req);
        } catch (Exception e) {
            ToastUitl.showShort(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        ensureHistoryPopupWindow();
    }

    /**
     * Fields for the history popup; ensureHistoryPopupWindow treats the popup as built only when
     * the popup, its view, the adapter and the list view are all non-null.
     */
    private View root;

    private PopupWindow popupWindow;
    private View popwindowView;
    private UserListAdapter userListAdapter;
    private ListView userslistView;

    /**
     * Creates the history popup lazily and only once while all four popup fields stay set. After
     * the popup is dismissed, its dismiss listener clears the list view and the adapter, so the
     * next call builds a completely new popup.
     */
    private void ensureHistoryPopupWindow() {
        if (root == null) {
            return;
        }
        if (popupWindow != null
                && popwindowView != null
                && userListAdapter != null
                && userslistView != null) {
            return;
        }
        popwindowView = View.inflate(getContext(), ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})), null);
        // 弹窗宽度取root的宽度
        int popupWidth = root.getWidth() > 0 ? root.getWidth() : root.getMeasuredWidth();
        // 设置popupWindow的宽高
        popupWindow = new PopupWindow(popwindowView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
            // Routes to PopupWindow's own single-argument showAsDropDown, so the override below
            // can delegate without calling itself.
            public void superShowAsDropDown(View view) {
                super.showAsDropDown(view);
            }

            @Override
            public void showAsDropDown(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Rect rect = new Rect();
                    // 获取anchor在屏幕的可见区域
                    if (view.getGlobalVisibleRect(rect)) {
                        View popupContentView = getContentView();
                        int h = popupContentView.getMeasuredHeight();
                        // The measured height can be 0 before the popup's first show, and then
                        // this branch falls through to the layout-time check below.
                        if (h >= rect.bottom) {
                            setHeight(rect.bottom);
                        } else {
                            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Runs after layout, when the content has a real height. It removes
                            // itself at the first positive height, so the clamp is checked once
                            // per show. If the content is 900 and the limit is 800, it sets the
                            // height to 800 and calls update() to apply it.
                            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int popupMaxHeight = rect.bottom;
                                    int contentHeight = popupContentView.getHeight();
                                    if (contentHeight > 0) {
                                        popupContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        if (contentHeight >= popupMaxHeight) {
                                            setHeight(popupMaxHeight);
                                            update();
                                        }
                                    }
                                }
                            };
                            // 布局完成后再按内容高度限制弹窗高度
                            popupContentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                        }
                    } else {
                        // If the anchor is not visible on screen there is no bound to apply, so
                        // the content decides the height.
                        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
                superShowAsDropDown(view);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing these two makes the four-field check in ensureHistoryPopupWindow fail,
                // so the popup is rebuilt next time.
                userslistView = null;
                userListAdapter = null;
            }
        });
        userslistView = popwindowView.findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        userListAdapter = new UserListAdapter(getContext());
        userslistView.setAdapter(userListAdapter);
        userslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter can be null here after a dismiss has cleared it, and anything in the
                // list that is not an SdkUser is ignored.
                if (userListAdapter == null) {
                    return;// NOSONAR
                }
                Object obj = userListAdapter.getItem(position);
                if (!(obj instanceof SdkUser)) {
                    return;// NOSONAR
                }
                SdkUser sdkUser = (SdkUser) obj;
                if (sdkUser != null) {
                    // Picking a user copies its saved name and password into the fields, which the
                    // TextWatchers then mirror into userName and password.
                    edit_xh_account.setText(sdkUser.loginName);
                    edit_xh_pw.setText(sdkUser.password);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }

        });
        userListAdapter.setDeleteUserListener(new UserListAdapter.DeleteUserListener() {
            @Override
            public void onDelete(int pos) {
                // When the last saved user is deleted, the fields are cleared and the popup
                // closes; otherwise the fields switch to whatever user is now first in the list.
                if (userListAdapter.getCount() == 0) {
                    if (edit_xh_account != null) {
                        edit_xh_account.setText("");
                    }
                    if (edit_xh_pw != null) {
                        edit_xh_pw.setText("");
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else {
                    refreshUser();
                }
            }
        });

    }

    /**
     * Closes the popup if it is showing and drops the references in the finally block, even if
     * dismiss throws. Because popupWindow becomes null, the next ensureHistoryPopupWindow call
     * rebuilds the popup.
     */
    private void dismissPopupWindow() {
        if (popupWindow == null) {
            popwindowView = null;
            userslistView = null;
            return;
        }

        try {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        } finally {
            popupWindow = null;
            popwindowView = null;
            userslistView = null;
        }
    }

    /**
     * Fills the fields from the adapter's first item, matching how readLocalUser prefers the first
     * saved user.
     */
    private void refreshUser() {
        if (userListAdapter == null) {
            return;
        }
        Object obj = userListAdapter.getItem(0);
        if (!(obj instanceof SdkUser)) {
            return;
        }
        SdkUser sdkUser = (SdkUser) obj;
        if (sdkUser != null) {
            edit_xh_account.setText(sdkUser.loginName);
            edit_xh_pw.setText(sdkUser.password);
        }
    }

    @Override
    protected void initData() {
        // The watchers must be added before readLocalUser runs, otherwise the prefilled text would
        // not reach userName and password, and login would validate null values.
        edit_xh_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable editable) {
                userName = editable.toString();
            }
        });
        edit_xh_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
            }
        });
        readLocalUser();

    }

    /**
     * Prefills the fields with the first user from the local user table; an empty or null list
     * clears both fields instead. It does nothing when the application object or either field is
     * unavailable.
     */
    private void readLocalUser() {
        if (AppGlobals.getApplication() == null) {
            return;
        }
        allSDKUsers = SdkUserTable.getInstance(AppGlobals.getApplication()).getAllSDKUsers();
        if (allSDKUsers != null && allSDKUsers.size() > 0) {
            SdkUser sdkUser = allSDKUsers.get(0);
            if (edit_xh_account == null || edit_xh_pw == null) {
                return; // NOSONAR
            }
            edit_xh_account.setText(sdkUser.loginName);
            edit_xh_pw.setText(sdkUser.password);
            // After prefilling, the password field's visibility is set again through isShowPsw
            // with true.
            isShowingPsw = isShowPsw(true, getContext(), edit_xh_pw, xh_eye);
        } else {
            if (edit_xh_account == null || edit_xh_pw == null) {
                return; // NOSONAR
            }
            edit_xh_account.setText("");
            edit_xh_pw.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Throttling is keyed by the clicked id, so repeated taps are filtered per view without
        // blocking other views.
        if (ThrottleUtil.shouldThrottle(viewId + "")) {
            return;
        }
        if (viewId == bt_login_id) {
            // The checks run in order (account, then password, then agreement checkbox), and the
            // first failure stops the login.
            if (!checkAccount(userName)) {
                return; // NOSONAR
            }
            if (!checkPassword(password)) {
                return; // NOSONAR
            }
            if (!checkCheckBox(ck_agreement)) {
                return; // NOSONAR
            }
            doinLogin(userName, password);
        } else if (viewId == tv_quick_login_id) {
            new QuickLoginDialog(getContext()).showDialog();
        } else if (viewId == tv_phone_login_id) {
            new PhoneLoginDialog(getContext()).showDialog();
        } else if (viewId == tv_forget_password_id) {
            DialogManager.getInstance().showForgetPasswordDialog();
        } else if (viewId == img_history_id) {
            // If any prerequisite is missing, it tries to build the popup on demand, for example
            // when the button is tapped before the window has focus.
            if (AppGlobals.getApplication() == null || popupWindow == null || root == null || edit_xh_account == null) {
                ensureHistoryPopupWindow();
            }
            if (AppGlobals.getApplication() == null || popupWindow == null || edit_xh_account == null) {
                return; // NOSONAR
            }
            // Reloads saved users from the table on every tap, so the list reflects any deletions;
            // with no users the popup is neither shown nor toggled.
            List<SdkUser> allSDKUsers = SdkUserTable.getInstance(AppGlobals.getApplication()).getAllSDKUsers();
            if (userListAdapter != null) {
                userListAdapter.addDatas(allSDKUsers);
            }
            if (allSDKUsers != null && allSDKUsers.size() > 0) {

                try {
                    // Tapping the history button toggles the popup: it hides it if it is open and
                    // otherwise drops it below the account field.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(edit_xh_account, 0, 0);
                    }
                } catch (Exception e) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                }
            }
        } else if (viewId == xh_eye_id) {
            isShowingPsw = isShowPsw(isShowingPsw, getContext(), edit_xh_pw, xh_eye);
        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            if (SDKManager.getInstance().getInitBean() == null ||
                    SDKManager.getInstance().getInitBean().data == null
                    || SDKManager.getInstance().getInitBean().data.url == null ||
                    SDKManager.getInstance().getInitBean().data.url.privacy == null) {
                return; // NOSONAR
            }
            new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.user_agreement_url).showDialog();

        } else if (viewId == ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            if (SDKManager.getInstance().getInitBean() == null ||
                    SDKManager.getInstance().getInitBean().data == null
                    || SDKManager.getInstance().getInitBean().data.url == null ||
                    SDKManager.getInstance().getInitBean().data.url.privacy == null) {
                return; // NOSONAR
            }
            new AgreementDialog(getContext()).setUrl(SDKManager.getInstance().getInitBean().data.url.privacy.privacy_policy_url).showDialog();
        } else if (viewId == ck_agreement_id) {
            // 勾选框的状态由控件自身处理
        } else if (viewId == action_back_id) {
            // The back action starts the quick phone login pre-login through
            // QuickPhoneLoginDialog.
            QuickPhoneLoginDialog.getInstance().preLogin(getContext());
        }
    }

    /**
     * Starts a login by handing the context, the credentials and the loading dialog to a new
     * AccountViewModel and calling loadDatas; onLogin handles the result event.
     */
    public void doinLogin(String userNme, String pw) {
        AccountViewModel accountViewModel = new AccountViewModel();
        accountViewModel.setContext(getContext());
        accountViewModel.setUserName(userNme);
        accountViewModel.setPassword(pw);
        accountViewModel.setLoadingDialog(getLoadingDialog());
        accountViewModel.loadDatas();

    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {
        if (loginBean.getBusAction() != BusAction.ACCOUNT_LOGIN) {
            return; // NOSONAR
        }
        if (loginBean.getCode() == SDKConstants.Codes.success) {
            exitAllDialog();
        } else {
            showShort(loginBean.getMsg());
        }
    }

    @Override
    public void refreshData() {
        readLocalUser();
    }

    /**
     * Guards against registering on the bus twice and against unregistering when the dialog never
     * registered.
     */
    private boolean busRegistered;

    @Override
    public void show() {
        // Registers only when this call actually moves the dialog from hidden to visible, so
        // repeated show calls or a failed show do not register.
        boolean wasShowing = isShowing();
        super.show();
        if (wasShowing || !isShowing()) {
            return; // NOSONAR
        }
        if (!busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void dismiss() {
        // Closes the popup first, so it does not outlive the dialog, then unregisters from the bus
        // before the base dismiss runs.
        dismissPopupWindow();
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        super.dismiss();
    }

}
