/*
 * Base class for channel OAuth logins. Construction builds an OauthLoginViewModel, registers with
 * the default Bus and calls the subclass's initChannerOauth. login starts the request, and the
 * LoginBean result reaches onLogin on the main thread.
 */
package com.xh.sdk.oauth;

import android.content.Context;

import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.SDKConstants;

public abstract class OauthLogin {
    public OauthLoginViewModel oauthLoginViewModel;
    public Context context;

    public OauthLoginViewModel getOauthLoginViewModel() {
        return oauthLoginViewModel;
    }

    OauthLogin(Context context) {
        this.context = context;
        // initChannerOauth runs inside this constructor, before a subclass's own field
        // initializers have run.
        init();
    }

    public Context getContext() {
        return context;
    }

    public void init() {
        oauthLoginViewModel = new OauthLoginViewModel();
        Bus.getDefault().register(this);
        initChannerOauth();
    }

    public abstract void initChannerOauth();

    public void login() {
        oauthLoginViewModel.loadDatas();
    }

    public void onDestroy() {
        oauthLoginViewModel = null;
        Bus.getDefault().unregister(this);
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {

        // A failed result that carries a login type, such as onError's code -1, shows its msg as a
        // toast.
        if (loginBean.getLoginType() != null && loginBean.code != SDKConstants.Codes.success) {
            ToastUitl.showShort(loginBean.msg);
            return;
        }
    }
}
