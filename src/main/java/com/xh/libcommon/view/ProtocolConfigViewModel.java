/*
 * initDatas sets up the request with the common parameters and a path relative to the host, and
 * loadDatas sends it through post(this). On success the ProtocolConfig is posted on the Bus for
 * any subscriber; an error is only logged.
 */
package com.xh.libcommon.view;

import com.xh.libcommon.model.ProtocolConfig;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;

import java.util.HashMap;

/** Fetches the agreement texts and links; ProtocolDialog takes them from the Bus. */
public class ProtocolConfigViewModel extends BaseViewModel<ProtocolConfig> {

    @Override
    public void onSuccess(ProtocolConfig response) {
        Bus.getDefault().post(response);
    }

    @Override
    public void onError(String error) {
        LogUtil.e(error);
    }

    @Override
    public void initDatas() {
        addParams(addCommonParams(new HashMap<String, String>()));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
