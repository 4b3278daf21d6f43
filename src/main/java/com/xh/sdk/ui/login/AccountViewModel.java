/*
 * Request model for manual account login, packaging credentials the same way as the auto login. On
 * a response it runs LoginViewModel's handling and posts the bean tagged ACCOUNT_LOGIN. On a
 * success code it saves the login name, the password field as set, and the returned access token
 * into SdkUserTable.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class AccountViewModel extends LoginViewModel {

    public String userName;
    public String password;

    @Override
    public void onSuccess(LoginBean response) {
        super.onSuccess(response);
        // LoginViewModel has already marked the SDK logged out for null; nothing is posted in that
        // case.
        if (response == null) {
            SDKManager.getInstance().setLogin(false);
            return;
        }
        response.setBusAction(BusAction.ACCOUNT_LOGIN);
        // Posted for failure codes as well as success, so receivers must check the code
        // themselves.
        Bus.getDefault().post(response);

        if (response.code == SDKConstants.Codes.success) {
            SdkUser sdkUser = new SdkUser();
            sdkUser.loginName = userName;
            sdkUser.password = password;
            // Reads response.data directly, so a success response is expected to carry data.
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

    /**
     * There are no empty checks here, unlike the auto-login variant; both fields are used as set.
     * The URL is set before the params, and both are in place before loadDatas posts.
     */
    @Override
    public void initDatas() {
        Uinfo userInfo = new Uinfo();
        userInfo.setUname(userName);
        userInfo.setPassword(encryptionMd5(password));
        HashMap<String, String> params = new HashMap<>();


        params.put(UINFO, EncryptUtils.encodeString(userInfo.toJson(), XHSDKConfig.getXhGameKey()));
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getAndroidId());
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
        addParams(addCommonParams(params));
    }

}
