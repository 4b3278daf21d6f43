/*
 * Sends a one-off report of app and device details to a server path. These details are the ids,
 * OAID, package name, SDK version, screen size, brand, model, OS release and Android id. Both
 * callbacks are empty, so the outcome is discarded and nothing is retried.
 */
package com.xh.sdk.init;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.tools.AppUtils;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.libcommon.tools.PixUtils;

import java.util.HashMap;

public class DeviceLogViewModel extends BaseViewModel<BaseBean> {
    /**
     * The result of the report is ignored, whether it succeeds or fails.
     */
    @Override
    public void onSuccess(BaseBean response) {

    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(GID, XHSDKConfig.getXhGid());
        param.put(PID, XHSDKConfig.getXhPid());
        param.put(P_MID, XHSDKConfig.getXhPMid());
        param.put(MID, XHSDKConfig.getXhMid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        param.put(OS, android_2);
        param.put(IDFA, XhImp.getInstance().getOAID());

        // Concatenating with "" turns each value into a String, and a null value becomes the text
        // "null" rather than a null map entry.
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + AppUtils.getAppPackageName());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + SDKConstants.SDK_VERSION);

        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + PixUtils.getScreenWidth());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + PixUtils.getScreenHeight());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getPhoneBrand());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getPhoneModel());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getVersionRelease());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getAndroidId());

        // The map returned by addCommonParams is what gets sent, not param itself.
        HashMap<String, String> commonParams = addCommonParams(param);

        addParams(commonParams);

        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
