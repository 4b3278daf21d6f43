/*
 * Asks the server to send a verification code for a phone number and code type. It builds and
 * signs its own parameters instead of using addCommonParams; responses and errors are ignored.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;

import java.util.HashMap;

public class GetCodeViewModel extends BaseViewModel<BaseBean> {

    public String phone;
    public CodeType codeType;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCodeType(CodeType codeType) {
        this.codeType = codeType;
    }

    @Override
    public void onSuccess(BaseBean response) {

    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        // If either codeType or phone is null, no params or URL are set.
        if (codeType == null) {
            return;
        }
        if (phone == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), phone);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), codeType.getDescription());
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        params.put(TM, String.valueOf((System.currentTimeMillis() / 1000)));
        params.put(OS, android_2);

        // The signature covers every entry put so far plus the game key; SIGN is added afterwards,
        // so it does not sign itself.
        String sign = encodeMd5Parameter(params,XHSDKConfig.getXhGameKey());

        params.put(SIGN, sign);

        addParams(params);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
