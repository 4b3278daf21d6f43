/*
 * Reports role information for a given action to the server, authenticated by the stored token. A
 * successful response is only logged and errors are ignored.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.constants.SDKConstants;

import java.net.URLEncoder;
import java.util.HashMap;

public class CommitRoleInfoViewModel extends BaseViewModel<BaseBean> {

    /**
     * Both role_info and action are required; if either is null, initDatas adds no params and sets
     * no URL.
     */
    private String role_info;
    private String action;

    public void setRole_info(String role_info) {
        this.role_info = role_info;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void onSuccess(BaseBean response) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + action + (StringFog.decrypt(new byte[]{}, new byte[]{})) + role_info);
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        if (role_info == null) {
            return;
        }
        if (action == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        // Falls back to "" when no token is stored, for example after AccountLoginAuto.showLogin
        // clears it.
        params.put(ACCESS_TOKEN, (String) SpUtils.getValue(SDKConstants.token,""));
        // The one-argument URLEncoder.encode uses the platform default charset. The value is
        // encoded before the common params are added.
        params.put(ROLE_INFO, URLEncoder.encode(role_info));
        params.put(ACTION, action);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), "" + DeviceUtil.getAndroidId());

        addParams(addCommonParams(params));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
