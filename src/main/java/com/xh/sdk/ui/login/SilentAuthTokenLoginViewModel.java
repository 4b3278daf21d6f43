/*
 * Logs the last user back in with the saved access token, and retries when a request fails. A
 * non-success response or an error schedules a retry on the main handler, up to maxRetryCount
 * times, and each wait is longer than the one before. When no retries are left, a non-success
 * response clears the saved token, marks the SDK logged out and notifies the logout listener. An
 * error with no retries left is sent to SDKManager.handleLoginSuccess as a TOKEN_LOGIN bean with
 * code -1.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class SilentAuthTokenLoginViewModel extends LoginViewModel {
    /**
     * With the default of 2, a login makes at most three requests: the first try plus two retries.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 2;
    private static final long DEFAULT_RETRY_DELAY_MS = 1500L;

    private CallBack<LoginBean> callBack;
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private long retryDelayMs = DEFAULT_RETRY_DELAY_MS;
    private int retryCount = 0;

    /**
     * The same Runnable instance is reused so removeCallbacks can cancel a retry that is still
     * pending.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            requestSilentAuth();
        }
    };

    public CallBack<LoginBean> getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack<LoginBean> callBack) {
        this.callBack = callBack;
    }

    /**
     * Negative values are clamped to 0; a maxRetryCount of 0 turns retries off.
     */
    public SilentAuthTokenLoginViewModel setRetryConfig(int maxRetryCount, long retryDelayMs) {
        this.maxRetryCount = Math.max(0, maxRetryCount);
        this.retryDelayMs = Math.max(0L, retryDelayMs);
        return this;
    }

    @Override
    public void loadDatas() {
        // Only this public entry point resets the counter; retries call requestSilentAuth, so
        // retryCount keeps adding up across attempts.
        resetRetryState();
        requestSilentAuth();
    }

    private void requestSilentAuth() {
        super.loadDatas();
    }

    private void resetRetryState() {
        retryCount = 0;
        getMainHandler().removeCallbacks(retryRunnable);
    }

    /**
     * With the defaults (2 retries, 1500 ms), the first retry waits 1500 ms and the second waits
     * 3000 ms, and the third failure returns false.
     */
    private boolean shouldRetry(String reason) {
        if (retryCount >= maxRetryCount) {
            return false;
        }
        retryCount++;
        // back-off grows linearly with each attempt
        long delay = retryDelayMs * retryCount;
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + retryCount + StringFog.decrypt(new byte[]{}, new byte[]{}) + maxRetryCount + StringFog.decrypt(new byte[]{}, new byte[]{}) + delay + StringFog.decrypt(new byte[]{}, new byte[]{}) + reason);
        // Any pending retry is removed first, so at most one is queued at a time.
        getMainHandler().removeCallbacks(retryRunnable);
        getMainHandler().postDelayed(retryRunnable, delay);
        return true;
    }

    @Override
    public void onSuccess(LoginBean response) {
        // A null response counts as an error, so it also goes through the retry path.
        if (response == null) {
            onError(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        if (response.code == SDKConstants.Codes.success) {
            resetRetryState();
            super.onSuccess(response);
            return;
        }
        if (shouldRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.code + StringFog.decrypt(new byte[]{}, new byte[]{}) + response.msg)) {
            return;
        }
        // Retries are used up, so the failed response goes to the parent, and the logout work is
        // posted to the main thread.
        super.onSuccess(response);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (response.code != SDKConstants.Codes.success) {
                    SpUtils.putValue(SDKConstants.token, ""); //退出登录就清空token
                    SDKManager.getInstance().setLogin(false);

                    ILogoutListener logoutListener = SDKManager.getInstance().getLogoutListener();
                    if (logoutListener != null) {
                        logoutListener.onLogoutSuccess();
                    }
                }
            }
        });


    }

    @Override
    public void onError(String response) {
        // Only after retries run out is the error reported, as a TOKEN_LOGIN bean with code -1.
        if (shouldRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response)) {
            return;
        }
        super.onError(response);

        LoginBean loginBean = new LoginBean();
        loginBean.setBusAction(BusAction.TOKEN_LOGIN);
        loginBean.code = -1;
        loginBean.msg = response;
        SDKManager.getInstance().handleLoginSuccess(loginBean);
    }

    @Override
    public void initDatas() {
        // If there is no last user, no params or URL are set.
        Uinfo lastUinfo = SDKManager.getInstance().getLasetUinfo();
        if (lastUinfo == null) return;
        Uinfo uinfo = new Uinfo();
        // Only the user name is copied; the token is sent separately under ACCESS_TOKEN.
        uinfo.setUname(lastUinfo.uname);
        HashMap<String, String> param = new HashMap<>();
        param.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        param.put(UINFO, EncryptUtils.encodeString(uinfo.toJson(), XHSDKConfig.getXhGameKey()));

        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId() + "");
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));

    }
}
