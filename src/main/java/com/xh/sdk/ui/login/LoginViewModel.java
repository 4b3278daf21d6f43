/*
 * Base for login requests. A success code hands the bean to SDKManager.handleLoginSuccess, while a
 * null response, failure code or error marks the SDK as not logged in.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.SDKConstants;

public class LoginViewModel extends BaseViewModel<LoginBean> {
    @Override
    public void onSuccess(LoginBean response) {
        if (response == null || response.code != SDKConstants.Codes.success) {
            SDKManager.getInstance().setLogin(false);
            return;
        }
        SDKManager.getInstance().handleLoginSuccess(response);
    }

    @Override
    public void onError(String response) {
        SDKManager.getInstance().setLogin(false);
    }

    /**
     * Left empty; subclasses supply the URL and params before loadDatas posts.
     */
    @Override
    public void initDatas() {

    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
