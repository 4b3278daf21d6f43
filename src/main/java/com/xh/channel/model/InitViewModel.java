/*
 * Sends the SDK initialization request with the device id, SDK version and app version name, and
 * broadcasts the reply. initDatas must run before loadDatas, because it builds the parameters,
 * passes them through addChannelCommonParams and sets the endpoint that post uses.
 */
package com.xh.channel.model;

import com.xh.sdk.StringFog;
import com.xh.channel.bean.InitBean;
import com.xh.channel.constants.ChannelBusAction;
import com.xh.channel.constants.SDKConstants;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;

import java.util.HashMap;

public class InitViewModel extends BaseViewModel<InitBean> {

    @Override
    public void onSuccess(InitBean response) {
        // The reply is tagged CHANNEL_INIT and posted as a sticky event whatever its code, so
        // subscribers see failures too.
        response.setChannelBusAction(ChannelBusAction.CHANNEL_INIT);
        Bus.getDefault().postSticky(response);
        // A failed init also shows the server's message to the user, on top of the bus post.
        if (response.getCode() != SDKConstants.Codes.success) {
            showMsg(response.getMsg());
        }
    }

    @Override
    public void onError(String response) {
        showMsg(response);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = new HashMap();
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getDeviceID());
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), ChannelConfig.SDK_VERSION);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getVersionName());

        HashMap<String, String> allParams = addChannelCommonParams(params);

        addParams(allParams);

        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
