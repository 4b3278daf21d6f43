/*
 * Reports the device's screen size, phone brand, model and OS release, along with the app package
 * name, to the server, and broadcasts the reply. initDatas builds the parameter map, passes it
 * through addChannelCommonParams, registers the result with addParams and sets the endpoint path.
 * It must therefore run before loadDatas, which sends the request with post(this). The reply
 * arrives in onSuccess or onError.
 */
package com.xh.channel.model;

import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.channel.constants.ChannelBusAction;
import com.xh.channel.constants.SDKConstants;
import com.xh.libcommon.tools.AppUtils;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;

import java.util.HashMap;

public class ChannelDeviceLogViewModel extends BaseViewModel<BaseBean> {

    @Override
    public void onSuccess(BaseBean response) {
        // Tagging the response with CHANNEL_DEVICELOG lets bus subscribers tell this reply apart
        // from other BaseBean posts.
        response.setChannelBusAction(ChannelBusAction.CHANNEL_DEVICELOG);
        // The reply is posted as a sticky event, so under the usual sticky-event rule a subscriber
        // that registers later can still receive the latest one.
        Bus.getDefault().postSticky(response);
        // A non-success code is still posted above, and it is only logged here.
        if (response.getCode() != SDKConstants.Codes.success) {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + response);
        }
    }

    @Override
    public void onError(String response) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + response);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = new HashMap();
        // Appending "" turns a null return into the text "null", so the map value is never null.
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , AppUtils.getAppPackageName() + "");
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}));
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), PixUtils.getScreenWidth() + "");
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), PixUtils.getScreenHeight() + "");
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getPhoneBrand() + "");
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getPhoneModel() + "");
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getVersionRelease() + "");

        // The device fields only reach the request through the map returned here, which is the one
        // handed to addParams.
        HashMap<String, String> allParams = addChannelCommonParams(params);
        addParams(allParams);
        //设置URL
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
