/*
 * Sends a login request made from a phone number and a code. initDatas builds the parameters from
 * the mobile and code set beforehand, and onSuccess tags the response with PHONE_LOGIN and posts
 * it after the parent's handling.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;

import java.util.HashMap;

public class PhoneViewModel extends LoginViewModel {
    public String mobile;
    public String code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void onSuccess(LoginBean response) {
        super.onSuccess(response);
        // A null response is not posted, so the dialog receives no event for it.
        if (response != null) {
            response.setBusAction(BusAction.PHONE_LOGIN);
            Bus.getDefault().post(response);
        }
    }

    @Override
    public void initDatas() {
        // Without both values, no parameters or URL are set, so no request data is built.
        if (mobile == null
                || code == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        Uinfo uinfo = new Uinfo();
        uinfo.setMobile(mobile);
        // The mobile is sent only inside the Uinfo JSON, encoded with the game key, while the code
        // is sent as given.
        param.put(UINFO, EncryptUtils.encodeString(uinfo.toJson(), XHSDKConfig.getXhGameKey()));
        param.put(CODE, code);
        param.put(StringFog.decrypt(new byte[]{},
                new byte[]{}), DeviceUtil.getAndroidId() + "");
        setUrlNotHost(StringFog.decrypt(new byte[]{},
                new byte[]{}));
        // Common parameters are added to the map before it is passed to addParams.
        addParams(addCommonParams(param));
    }

}
