/*
 * Sends the real-name verification request and forwards the parsed RealnameInfoBean to Bus, where
 * the registered RealnameDialog receives it. The caller sets the name and ID number and then calls
 * loadDatas, which posts this model so that initDatas can build the signed parameters.
 */
package com.xh.sdk.ui.realname;

import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class RealnameViewModel extends BaseViewModel<RealnameInfoBean> {

    private String realName;
    private String idNumber;

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    @Override
    public void onSuccess(RealnameInfoBean response) {
        // A null response is dropped, and onError ignores failures. In both cases nothing is
        // posted, so the caller's loading indicator is not closed from here.
        if (response == null) {
            return;
        }
        Bus.getDefault().post(response);
    }

    @Override
    public void onError(String response) {
    }

    @Override
    public void initDatas() {
        // Without a last user info object, no parameters or URL are set before the post goes
        // ahead.
        if (SDKManager.getInstance().getLasetUinfo() == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(ACCESS_TOKEN, (String) SpUtils.getValue(SDKConstants.token, ""));
        param.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        param.put(REAL_NAME, realName);
        param.put(ID_NUMBER, idNumber);
        param.put(PID, XHSDKConfig.getInstance().getXhPid());
        param.put(GID, XHSDKConfig.getInstance().getXhGid());
        // The timestamp is in whole seconds: 12345678 ms becomes "12345".
        param.put(TM, "" + System.currentTimeMillis() / 1000);
        // The sign is computed last, so it covers every parameter above, together with the game
        // key.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getXhGameKey()));
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
