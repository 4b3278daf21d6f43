/*
 * Builds the phone registration request and reports its result. The dialog sets mobile, password
 * and code, and initDatas turns them into a signed parameter map and endpoint, returning early if
 * any input is null. On success the inherited handling runs first, then the LoginBean is tagged
 * REG_LOGIN and posted on the bus for the dialog's onRegister.
 */
package com.xh.sdk.ui.register;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.ui.login.LoginViewModel;

import java.util.HashMap;

/**
 * 手机号注册请求
 */
public class PhoneRegisterViewModel extends LoginViewModel {
    public String mobile, password, code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void onSuccess(LoginBean response) {
        super.onSuccess(response);
        if(response != null) {
            response.setBusAction(BusAction.REG_LOGIN);
            Bus.getDefault().post(response);
        }
    }

    @Override
    public void initDatas() {
        // Any null input leaves the request with no parameters and no URL set.
        if (this.mobile == null || this.password == null || this.code == null) return;
        HashMap<String, String> param = new HashMap<>();
        Uinfo uinfo = new Uinfo();
        uinfo.setMobile(mobile);
        // The password goes out as an MD5 digest inside uinfo, and the whole uinfo JSON is then
        // encoded with the game key.
        uinfo.setPassword(encryptionMd5(password));

        param.put(PID, XHSDKConfig.getXhPid());
        param.put(GID, XHSDKConfig.getXhGid());
        param.put(P_MID, XHSDKConfig.getXhPMid());
        param.put(MID, XHSDKConfig.getXhMid());
        param.put(UINFO, EncryptUtils.encodeString(uinfo.toJson(), XHSDKConfig.getXhGameKey()));
        param.put(CODE, code);
        param.put(OS, android_2);
        param.put(IDFA, DeviceUtil.getDeviceID());
        // Timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId() + "");
        // The sign is computed last, over every entry already in the map, so a parameter put after
        // this line would not be covered by it.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getXhGameKey()));
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }
}
