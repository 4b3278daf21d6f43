/*
 * Sends the online-time report as a signed request with the token, user name, ids, a timestamp,
 * the OS and the device id. A successful reply is posted as a non-sticky bus event, which
 * OnlineTracker receives; errors are dropped and nothing is posted. Parameters are built in
 * initDatas, and loadDatas sends the request.
 */
package com.xh.sdk.online;

import android.text.TextUtils;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class ReportOnlineDurationViewModel extends BaseViewModel<IdAuthPping> {


    @Override
    public void onSuccess(IdAuthPping response) {
        Bus.getDefault().post(response);
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        // If no token is stored, an empty string is sent.
        param.put(ACCESS_TOKEN, (String) SpUtils.getValue(SDKConstants.token, ""));
        // The user name is included only when last user info is present.
        if (SDKManager.getInstance().getLasetUinfo() != null) {
            param.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        }
        String sp_p_mid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        String sp_mid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        param.put(PID, XHSDKConfig.getInstance().getXhPid());
        param.put(GID, XHSDKConfig.getInstance().getXhGid());
        // Both ids depend on whether the stored mid is empty. If it is empty, both come from the
        // config; otherwise both come from storage, even when the stored p_mid is empty.
        param.put(P_MID, TextUtils.isEmpty(sp_mid) ? XHSDKConfig.getInstance().getXhPMid() : sp_p_mid);
        param.put(MID, TextUtils.isEmpty(sp_mid) ? XHSDKConfig.getInstance().getXhMid() : sp_mid);
        // Unix time in seconds; for example, 1700000000123 ms becomes 1700000000.
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        param.put(OS, this.android_2);
        param.put(IDFA, DeviceUtil.getDeviceID());
        // The signature covers every parameter put so far, so any parameter added after this line
        // would not be signed.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getInstance().getXhGameKey()));
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
