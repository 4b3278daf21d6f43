/*
 * Requests a one-tap phone login and publishes the result as a sticky bus event. Failed or
 * erroring replies are retried on the main handler, with a delay that grows with each attempt.
 * loadDatas clears the retry state and sends the first request. onSuccess and onError both send
 * failures to shouldRetry, which schedules retryRunnable to send the request again. A failure is
 * published only once the retry budget is spent. A successful reply cancels any pending retry, is
 * posted, and is handed to SDKManager.
 */
package com.xh.sdk.oauth;

import android.text.TextUtils;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.LoginType;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

/**
 * 一键登录
 */
public class QuickPhoneLoginViewModel extends BaseViewModel<LoginBean> {
    /**
     * With the default of two, a failing login makes at most three requests: the first one plus
     * two retries.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 2;
    /**
     * This is the base delay, and shouldRetry multiplies it by the retry number, so the defaults
     * wait 1200 ms and then 2400 ms.
     */
    private static final long DEFAULT_RETRY_DELAY_MS = 1200L;

    public String ext;
    public String partnerData;
    public LoginType loginType;
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private long retryDelayMs = DEFAULT_RETRY_DELAY_MS;
    /**
     * Stays at maxRetryCount once the budget is used up, so later failures are published at once
     * until loadDatas or a success resets it.
     */
    private int retryCount = 0;
    /**
     * A single shared instance lets removeCallbacks cancel a pending retry.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            requestQuickPhoneLogin();
        }
    };

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPartnerData() {
        return partnerData;
    }

    public void setPartnerData(String partnerData) {
        this.partnerData = partnerData;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * Negative values are clamped to zero. A maxRetryCount of zero turns retries off, and a delay
     * of zero posts the retry immediately.
     */
    public QuickPhoneLoginViewModel setRetryConfig(int maxRetryCount, long retryDelayMs) {
        this.maxRetryCount = Math.max(0, maxRetryCount);
        this.retryDelayMs = Math.max(0L, retryDelayMs);
        return this;
    }


    @Override
    public void loadDatas() {
        // Resetting first cancels any retry still queued from an earlier call and restores the
        // full retry budget.
        resetRetryState();
        requestQuickPhoneLogin();

    }

    private void requestQuickPhoneLogin() {
        post(this);
    }

    private void resetRetryState() {
        retryCount = 0;
        getMainHandler().removeCallbacks(retryRunnable);
    }

    /**
     * Returns false once the budget is used; otherwise it counts the retry and schedules it, so
     * the caller must stop processing when it returns true.
     */
    private boolean shouldRetry(String reason) {
        if (retryCount >= maxRetryCount) {
            return false;
        }
        retryCount++;
        long delay = retryDelayMs * retryCount;
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + retryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + maxRetryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + delay + StringFog.decrypt(new byte[]{}, new byte[]{}) + reason);
        // Removing first keeps at most one retry pending at a time.
        getMainHandler().removeCallbacks(retryRunnable);
        getMainHandler().postDelayed(retryRunnable, delay);
        return true;
    }

    @Override
    public void onSuccess(LoginBean response) {
        // A null reply goes through onError, so it takes the same retry path as a network error.
        if (response == null) {
            onError(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        // The login type is stamped before either branch, so both success and failure events carry
        // it.
        response.setLoginType(getLoginType());
        // After retries run out, the failed reply itself is posted, but it is not handed to
        // SDKManager.
        if (response.code != SDKConstants.Codes.success) {
            if (shouldRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.code + StringFog.decrypt(new byte[]{}, new byte[]{}) + response.msg)) {
                return;
            }
            Bus.getDefault().postSticky(response);
        } else {
            resetRetryState();
            Bus.getDefault().postSticky(response);
            SDKManager.getInstance().handleLoginSuccess(response);
        }
    }


    @Override
    public void onError(String response) {
        if (shouldRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response)) {
            return;
        }
        // Once retries run out, a LoginBean with code -1 carries the error text to subscribers.
        LoginBean loginBean = new LoginBean();
        loginBean.setCode(-1);
        loginBean.setLoginType(getLoginType());
        loginBean.setMsg(response);
        Bus.getDefault().postSticky(loginBean);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        // The partner parameter is sent only when partner data is non-empty.
        if (!TextUtils.isEmpty(getPartnerData())) {
            param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), getPartnerData());
        }
        HashMap<String, String> commonParams = addCommonParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
        addParams(commonParams);
    }
}
