/*
 * Sends one behaviour report, made of the type and data set by the caller plus config ids, the
 * device id and a timestamp in seconds, signed with an MD5 of the parameters and the game key.
 * Both the response and any error are ignored. loadDatas issues it as a POST.
 */
package com.xh.sdk.ui.model;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;

import java.util.HashMap;

/**
 * 行为上报
 */
public class BehaviorReportingViewModel extends BaseViewModel<BaseBean> {

    private String type;
    private String data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void onSuccess(BaseBean response) {
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), type);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), data);
        param.put(PID, XHSDKConfig.getXhPid());
        param.put(GID, XHSDKConfig.getXhGid());
        param.put(MID, XHSDKConfig.getXhMid());
        param.put(P_MID, XHSDKConfig.getXhPMid());
        param.put(IDFA, DeviceUtil.getDeviceID());
        // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is computed over the map as filled so far. Any parameter added after this line
        // would not be covered, so it must stay last.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getXhGameKey()));
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
