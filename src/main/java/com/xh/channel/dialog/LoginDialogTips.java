package com.xh.channel.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginDialogBean;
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
        if (xh_wb != null && loginDialogBean != null && loginDialogBean.dataX != null)
            xh_wb.loadUrl(loginDialogBean.dataX.url);
    }

    public void show(LoginDialogBean loginDialogBean) {
        if (loginDialogBean == null) {
            return;
        }
        if (loginDialogBean.dataX == null) {
            return;
        }

        if (loginDialogBean.dataX.state == 0) {
            return;
        }
        this.loginDialogBean = loginDialogBean;
        if (loginDialogBean.dataX.interval == 0) {
            super.show();
        } else if (loginDialogBean.dataX.interval>0){
            SDKManager.getInstance().getMainHandler().postDelayed(this,loginDialogBean.dataX.interval*60000);
        }
    }

    @Override
    public void run() {

        super.show();
    }

    @Override
    public void onBackPressed() {
        if (loginDialogBean != null ){
            if (loginDialogBean.dataX.back ==0){
                return;
            }
        }
        super.onBackPressed();
    }
}
