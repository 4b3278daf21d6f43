/*
 * Sends a channel login request built from caller-supplied parameters, and routes the result to
 * the SDK's login listener and an optional callback. The caller must set channelParam, and
 * callBack if wanted, before initDatas runs. initDatas passes channelParam through
 * addChannelCommonParams and sets the endpoint, and loadDatas then posts the request. A
 * non-success reply code or a transport error goes to the listener's onLoginFailed, while a
 * success is handled on the main thread.
 */
package com.xh.channel.model;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.channel.constants.SDKConstants;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.xutils.BaseViewModel;

import java.util.HashMap;

public class ChannelLoginViewModel extends BaseViewModel<LoginBean> {

    /**
     * May be null, in which case only the SDK manager and the login listener learn the outcome.
     */
    public CallBack callBack;
    /**
     * These are the login fields handed to addChannelCommonParams in initDatas, so they must be
     * set before initDatas runs.
     */
    public HashMap<String, String> channelParam;
    /**
     * 获取回调
     * return CallBack
     */
    public CallBack getCallBack() {
        return callBack;
    }

    /**
     * 设置回调
     * @param callBack CallBack
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 获取渠道登录参数
     */
    public HashMap<String, String> getChannelParam() {
        return channelParam;
    }

    /**
     * 设置渠道登录参数
     *
     * @param channelParam 参数
     */
    public void setChannelParam(HashMap<String, String> channelParam) {
        this.channelParam = channelParam;
    }

    @Override
    public void onSuccess(LoginBean response) {
        // A reply with a non-success code passes the server message as the failure reason, and
        // callBack is not invoked on this path.
        if (response.getCode() != SDKConstants.Codes.success) {
            ILoginListener loginListener = SDKManager.getInstance().getLoginListener();
            if (loginListener != null) {
                loginListener.onLoginFailed(response.getMsg());
            }
        } else {
            // Success handling is posted to the main handler, so handleLoginSuccess runs first and
            // then callBack, both on the main thread.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    SDKManager.getInstance().handleLoginSuccess(response);
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                }
            });
        }
    }

    @Override
    public void onError(String response) {
        LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + response);
        // Transport errors notify both the listener and the callback, unlike the non-success reply
        // branch above.
        ILoginListener loginListener = SDKManager.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginFailed(response);
        }
        if (callBack != null) {
            callBack.onError(response);
        }
    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = addChannelCommonParams(getChannelParam());
        addParams(params);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
