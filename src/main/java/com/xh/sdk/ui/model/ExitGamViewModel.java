/*
 * Requests exit-game data, signed over pid, gid and a seconds timestamp, via POST. It stores the
 * returned bean in SDKManager only when the code is success; errors are ignored.
 */
package com.xh.sdk.ui.model;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

/**
 * 退出游戏接口
 */
public class ExitGamViewModel extends BaseViewModel<ExitGameBean> {

    @Override
    public void onSuccess(ExitGameBean response) {
        // A null or unsuccessful response leaves any bean stored earlier unchanged.
        if (response != null)
            if (response.code == SDKConstants.Codes.success) {
                SDKManager.getInstance().setmExitGameBean(response);
            }
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(PID, XHSDKConfig.getInstance().getXhPid());
        param.put(GID, XHSDKConfig.getInstance().getXhGid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        // Signed after all other parameters are in the map.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getInstance().getXhGameKey()));
        addParams(param);
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
