/*
 * Request model for the timed auto login. After LoginViewModel's own handling, it re-posts the
 * response tagged ACCOUNT_AUTO_LOGIN so AccountLoginAuto can tell it apart from other login
 * results.
 */
package com.xh.sdk.ui.login;

import android.text.TextUtils;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;

import java.util.HashMap;

public class AccountLoginAutoViewModel extends LoginViewModel{
    private String userName;
    private String password;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onSuccess(LoginBean response) {
        // Runs the shared login handling before the dialog hears the result. A null response posts
        // nothing, so the dialog never gets a callback for it.
        super.onSuccess(response);
        if (response == null) {
            return;
        }
        response.setBusAction(BusAction.ACCOUNT_AUTO_LOGIN);
        Bus.getDefault().post(response);
    }

    @Override
    public void initDatas() {
        // An empty name or password leaves no params and no URL set.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            return;
        }
        Uinfo userInfo = new Uinfo();
        userInfo.setUname(userName);
        // The password passes through encryptionMd5 before going into Uinfo. Uinfo's JSON is then
        // encoded with the game key and sent under UINFO.
        userInfo.setPassword(encryptionMd5(password));
        HashMap<String, String> params = new HashMap<>();

        params.put(UINFO, EncryptUtils.encodeString(userInfo.toJson(), XHSDKConfig.getXhGameKey()));
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getAndroidId());
        addParams(addCommonParams(params));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }
}
