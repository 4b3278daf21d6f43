/*
 * Shows a web page in a dialog, driven by server-supplied LoginDialogBean data. show checks state,
 * stores the bean, and then either shows at once, schedules this Runnable on the SDK main handler,
 * or does nothing. run is the delayed callback. initData loads the bean's URL, and onBackPressed
 * uses the bean's back flag.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.LoginDialogBean;

public class LoginDialogTips extends BaseDialog implements Runnable {
    public LoginDialogTips(Context context) {
        super(context);
    }

    public WebView xh_wb;
    public LoginDialogBean loginDialogBean;

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        int xh_wb_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_wb = findViewById(xh_wb_id);
    }

    @Override
    protected void initData() {
        // Reads the bean stored by show(loginBean), so show must be called with a bean first.
        xh_wb.loadUrl(loginDialogBean.data.url);
    }

    public void show(LoginDialogBean loginBean) {
        if (loginBean == null) {
            return;
        }
        // A state of 0 skips display entirely, and the bean is not stored.
        if (loginBean.data.state == 0) {
            return;
        }
        this.loginDialogBean = loginBean;
        // The interval is in minutes: 3 gives 3*60*1000 = 180000 ms in int arithmetic. A negative
        // interval neither shows nor schedules.
        if (loginBean.data.interval == 0) {
            showDialog();
        } else if (loginBean.data.interval > 0) {
            SDKManager.getInstance().getMainHandler().postDelayed(this,
                    loginBean.data.interval * 60 * 1000);
        }
    }

    @Override
    public void run() {
        // 间隔时间之后运行
        showDialog();
    }

    @Override
    public void onBackPressed() {
        // A back value of 0 swallows the back key. Any other value, or no bean yet, falls through
        // to the normal handling.
        if (loginDialogBean != null && loginDialogBean.data.back == 0) {
            return;
        }
        super.onBackPressed();
    }
}
