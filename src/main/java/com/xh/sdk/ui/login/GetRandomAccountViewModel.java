/*
 * Fetches a random account with a signed request built from pid, gid and time. A non-null result
 * is rebroadcast on the bus; errors are ignored.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.RandomAccounBean;

import java.util.HashMap;

public class GetRandomAccountViewModel extends BaseViewModel<RandomAccounBean> {

    @Override
    public void onSuccess(RandomAccounBean response) {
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
        HashMap<String, String> params = new HashMap<>();

        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, String.valueOf((System.currentTimeMillis() / 1000)));
        // Signs only PID, GID and TM with the game key; SIGN is added afterwards. URL and params
        // are both set before loadDatas posts.
        String sign = encodeMd5Parameter(params,XHSDKConfig.getXhGameKey());
        params.put(SIGN, sign);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
        addParams(params);
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
