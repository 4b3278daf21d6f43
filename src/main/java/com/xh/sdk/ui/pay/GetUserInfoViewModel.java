/*
 * Fetches the current user's info and fans out the result. On success the response is posted on
 * the default event bus and then passed to an optional callback, while errors go only to the
 * callback. initDatas builds the request from the SDK's stored Uinfo and the saved token, and
 * loadDatas sends it with post(this).
 */
package com.xh.sdk.ui.pay;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.bean.XhyUserInfo;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class GetUserInfoViewModel extends BaseViewModel<XhyUserInfo> {

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(XhyUserInfo response) {
        // A null response is dropped silently: nothing is posted and the callback is never told.
        if (response == null){
            return;
        }
        Bus.getDefault().post(response);
        if (callBack == null){
            return;
        }
        callBack.onSuccess(response);
    }

    @Override
    public void onError(String response) {
        if (callBack == null){
            return;
        }
        callBack.onError(response);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        Uinfo uinfo = SDKManager.getInstance().getUinfo();
        // With no logged-in Uinfo, no parameters or URL are set, so a later loadDatas has nothing
        // prepared.
        if (uinfo == null){
            return;
        }
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), uinfo.uname);
        // A missing saved token is sent as an empty string, not skipped.
        param.put(ACCESS_TOKEN,(String)SpUtils.getValue(SDKConstants.token,""));
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
