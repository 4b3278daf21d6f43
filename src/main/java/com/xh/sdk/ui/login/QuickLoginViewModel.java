/*
 * Sends an account-and-password login and reports the result over the event bus. QuickLoginDialog
 * sets the credentials and calls loadDatas. initDatas builds the encoded request, and onSuccess
 * tags and posts the response, then saves the credentials and token when the code is success.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class QuickLoginViewModel extends LoginViewModel {
    private String userName;
    private String password;

    @Override
    public void onSuccess(LoginBean response) {
        super.onSuccess(response);
        if (response == null) return;

        // The QUICK_LOGIN tag is what lets QuickLoginDialog.onLogin accept this event.
        response.setBusAction(BusAction.QUICK_LOGIN);
        Bus.getDefault().post(response);



        // The name, password and access token are saved through SdkUserTable only for a success
        // code with data.
        if (response.code == SDKConstants.Codes.success && response.data != null) {
            SdkUser sdkUser = new SdkUser();
            sdkUser.loginName = userName;
            sdkUser.password = password;
            sdkUser.token = response.data.access_token;
            SdkUserTable.getInstance(AppGlobals.getApplication()).update(sdkUser);
        }

    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void initDatas() {
        // If either setter was not called, no params or URL are set.
        if (userName == null || password == null)
            return;

        HashMap<String, String> param = new HashMap<>();
        Uinfo uinfo = new Uinfo();
        uinfo.setUname(userName);
        // The password is hashed with encryptionMd5, and then the whole uinfo JSON is encoded with
        // the game key.
        uinfo.setPassword(encryptionMd5(password));

        param.put(UINFO, EncryptUtils.encodeString(uinfo.toJson(), XHSDKConfig.getXhGameKey()));

        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId() + "");
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }
}
