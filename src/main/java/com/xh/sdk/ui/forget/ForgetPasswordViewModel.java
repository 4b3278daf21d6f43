/*
 * Sends the password reset request. The dialog sets mobile, code, password and code type.
 * initDatas then assembles signed parameters and the URL, and loadDatas posts the model. onSuccess
 * tags the reply FIND_PWD and broadcasts it on the bus, while onError shows the error text.
 */
package com.xh.sdk.ui.forget;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;
import com.xh.sdk.constants.BusAction;

import java.util.HashMap;

public class ForgetPasswordViewModel extends BaseViewModel<BaseBean> {

    private String mobile;
    private String code;
    private String password;
    private CodeType codeType;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCodeType(CodeType codeType) {
        this.codeType = codeType;
    }

    @Override
    public void onSuccess(BaseBean response) {
        if (response == null){
            return;
        }
        // The FIND_PWD tag is what lets ForgetPasswordDialog.onForgetPassword accept this reply.
        response.setBusAction(BusAction.FIND_PWD);
        Bus.getDefault().post(response);
    }

    @Override
    public void onError(String response) {
        showMsg(response);
    }

    @Override
    public void initDatas() {
        // If any field is null, nothing is added, neither parameters nor URL. Empty strings still
        // pass this check.
        if (mobile == null || code == null || password == null || codeType == null){
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        // The timestamp is in seconds, so 1234567890 ms becomes "1234567".
        params.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        params.put(MOBILE,mobile);
        params.put(TYPE,codeType.getDescription());
        params.put(CODE,code);
        // The password is sent only after passing through encryptionMd5, not as the raw text.
        params.put(PASSWORD,encryptionMd5(password));
        // The signature covers the entries added so far and uses the game key, so every other
        // parameter must be put before this line. A parameter added afterwards would fall outside
        // the signature.
        params.put(SIGN,encodeMd5Parameter(params,XHSDKConfig.getXhGameKey()));
        addParams(params);
        setUrlNotHost(StringFog.decrypt(new byte[]{},
                new byte[]{}));
    }

    @Override
    public void loadDatas() {
        // Posts this model itself as the request.
        post(this);
    }
}
