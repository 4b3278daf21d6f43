/*
 * Provides a single WeChat login instance bound to the application context. The first call
 * attaches a loading dialog to its login view model, and initChannerOauth creates and registers
 * the WeChat API using the app id from the SDK's init data.
 */
package com.xh.sdk.oauth;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.dialog.LoadingDialog;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.InitBean;

public class WeixinLogin extends OauthLogin {

    public static WeixinLogin instance;

    public IWXAPI wxApi;

    /**
     * Using the application context keeps the singleton from holding an Activity. After the first
     * call, the context argument is ignored.
     */
    public static synchronized WeixinLogin getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new WeixinLogin(context);
            instance.getOauthLoginViewModel().setLoadingDialog(new LoadingDialog(context));
        }
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    WeixinLogin(Context context) {
        super(context);
    }

    @Override
    public void initChannerOauth() {
        // Any failure here, such as missing init data, is logged and swallowed, so wxApi may be
        // left null.
        try {
            InitBean initBean = SDKManager.getInstance().getInitBean();
            wxApi = WXAPIFactory.createWXAPI(getContext(), initBean.data.login_options.wechat_auth.app_id, true);
            wxApi.registerApp(initBean.data.login_options.wechat_auth.app_id);
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }
}
