/*
 * Performs one token login request for the last saved user and reports the outcome on the bus as a
 * TOKEN_LOGIN bean for the token dialog. initDatas sends the saved token, an encrypted user info
 * holding only the user name, and the device id. If there is no last user info, it returns before
 * adding any parameters. A server response is posted as is. When lastAttempt is set and the code
 * is not success, the local login is also dropped and the logout listener notified. A transport
 * error becomes a bean with code -1 and the error text as its message.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class TokenLoginViewModel extends LoginViewModel {

    private CallBack<LoginBean> callBack;
    // false while the token dialog will retry a failed attempt: the token stays for the retry
    private boolean lastAttempt = true;

    public void setLastAttempt(boolean lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public CallBack<LoginBean> getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack<LoginBean> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(final LoginBean response) {
        super.onSuccess(response);
        // A null response posts nothing, so the dialog receives no event for this attempt.
        if (response==null){
            return;
        }
        response.setBusAction(BusAction.TOKEN_LOGIN);
        Bus.getDefault().post(response);
        // Runs after the bus post, on the main handler.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Local logout: clears the token, marks the SDK as logged out and notifies the
                // listener if one is set.
                if (lastAttempt && response.code!= SDKConstants.Codes.success){
                    //token退出
                    SpUtils.putValue(SDKConstants.token, "");
                    SDKManager.getInstance().setLogin(false);
                    ILogoutListener iLogoutListener=SDKManager.getInstance().getLogoutListener();
                    if (iLogoutListener!=null) {
                        iLogoutListener.onLogoutSuccess();
                    }
                }
            }
        });
    }

    @Override
    public void onError(String response) {
        // Unlike onSuccess, no logout happens here, even on the last attempt.
        super.onError(response);
        LoginBean loginBean=new LoginBean();
        loginBean.setBusAction(BusAction.TOKEN_LOGIN);
        loginBean.code=-1;
        loginBean.msg=response;
        Bus.getDefault().post(loginBean);
    }

    @Override
    public void initDatas() {
        Uinfo lastUinfo = SDKManager.getInstance().getLasetUinfo();
        if (lastUinfo == null) {
            return;
        }
        // Only uname is copied into the request's user info, which is encrypted with the game key
        // before sending.
        Uinfo uinfo=new Uinfo();
        uinfo.setUname(lastUinfo.uname);
        HashMap<String, String> param = new HashMap<>();
        param.put(ACCESS_TOKEN,SDKManager.getInstance().getLasetToken());
        param.put(UINFO, EncryptUtils.encodeString(uinfo.toJson(), XHSDKConfig.getXhGameKey()));
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}),""+DeviceUtil.getAndroidId());
        // addCommonParams returns the map that is actually sent, so its result replaces param.
        param = addCommonParams(param);
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

}
