/*
 * Shows a web-page tip driven by a LoginDialogBean. show(bean) returns early for a null bean, null
 * data or state 0. Otherwise it shows at once when interval is 0, or posts itself on the SDK main
 * handler to show later. initData loads data.url into the WebView, and onBackPressed ignores the
 * back key when data.back is 0.
 */
package com.xh.channel.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.LoginDialogBean;
import com.xh.libcommon.tools.ResourcesUtil;

public class LoginDialogTips extends BaseDialog implements Runnable{

    public LoginDialogBean loginDialogBean;
    public WebView xh_wb;

    public LoginDialogTips(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
            return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        int xh_wb_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
     xh_wb =  findViewById(xh_wb_id);
    }

    @Override
    protected void initData() {
        if (xh_wb != null && loginDialogBean != null && loginDialogBean.data != null)
            xh_wb.loadUrl(loginDialogBean.data.url);
    }

    public void show(LoginDialogBean loginDialogBean) {
        if (loginDialogBean == null) {
            return;
        }
        if (loginDialogBean.data == null) {
            return;
        }

        if (loginDialogBean.data.state == 0) {
            return;
        }
        // The bean is stored before showing because initData reads it during onCreate, which runs
        // on the first show.
        this.loginDialogBean = loginDialogBean;
        if (loginDialogBean.data.interval == 0) {
            // super.show is BaseDialog.show, so immersive mode applies here as well.
            super.show();
        } else if (loginDialogBean.data.interval>0){
            // interval counts minutes, so an interval of 2 waits 120000 ms. A negative interval
            // shows nothing.
            SDKManager.getInstance().getMainHandler().postDelayed(this,loginDialogBean.data.interval*60000);
        }
    }

    @Override
    public void run() {

        super.show();
    }

    @Override
    public void onBackPressed() {
        if (loginDialogBean != null ){
            if (loginDialogBean.data.back ==0){
                return;
            }
        }
        super.onBackPressed();
    }
}
