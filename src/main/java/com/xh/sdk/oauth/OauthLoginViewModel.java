/*
 * Request model for OAuth login. initDatas builds the parameter map and path, loadDatas hands the
 * model to post, and the outcome comes back through onSuccess or onError. Both callbacks stamp the
 * LoginBean with the current loginType and publish it on the default Bus, where OauthLogin.onLogin
 * receives it.
 */
package com.xh.sdk.oauth;

import android.text.TextUtils;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.LoginType;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class OauthLoginViewModel extends BaseViewModel<LoginBean> {

    public String ext;
    public String partnerData;
    public LoginType loginType;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public String getPartnerData() {
        return partnerData;
    }

    public void setPartnerData(String partnerData) {
        this.partnerData = partnerData;
    }


    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }


    @Override
    public void onSuccess(LoginBean response) {
        // Every response is posted first, whatever its code; only a success code then reaches
        // SDKManager.handleLoginSuccess.
        response.setLoginType(getLoginType());
        Bus.getDefault().post(response);
        if (response.code == SDKConstants.Codes.success) {
            SDKManager.getInstance().handleLoginSuccess(response);
        }
    }

    @Override
    public void onError(String response) {
        // Errors carry only text, so a LoginBean is built with code -1, which onLogin treats as a
        // failure.
        LoginBean loginBean = new LoginBean();
        loginBean.setCode(-1);
        loginBean.setLoginType(getLoginType());
        loginBean.setMsg(response);
        Bus.getDefault().post(loginBean);
    }


    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The Android ID is always sent. Partner data and ext are added only when non-empty, and
        // the type only when a loginType is set.
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId());
        if (!TextUtils.isEmpty(getPartnerData()))
            param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), getPartnerData());
        if (!TextUtils.isEmpty(getExt()))
            param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), getExt());
        if (getLoginType() != null)
            param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), getLoginType().getType());
        // Common parameters are merged after the login-specific ones, and the returned map
        // replaces param before addParams.
        param = addCommonParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
        addParams(param);
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
