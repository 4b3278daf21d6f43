/*
 * Fetches the floating ball configuration from the server and, once a successful response arrives,
 * hands it to SDKManager. A missing response, a non-success code or a transport error each goes
 * through scheduleRetry, which re-runs loadDatas on the main handler with a linearly growing
 * delay. Once the retry budget is used up, the failure is only logged. The retry counter is shared
 * across attempts and reset only by a successful response.
 */
package com.xh.sdk.init;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

public class BallViewViewModel extends BaseViewModel<BallBean> {

    private static final int DEFAULT_MAX_RETRY_COUNT = 3;
    private static final long DEFAULT_RETRY_DELAY_MS = 1500L;

    /**
     * Read by scheduleRetry on every failure, so changes through setRetryConfig take effect from
     * the next failure on.
     */
    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private long retryDelayMs = DEFAULT_RETRY_DELAY_MS;
    /**
     * Counts failed attempts since the last success. Because only a success resets it, once it
     * reaches the limit every later failure is logged at once with no retry.
     */
    private int retryCount = 0;

    /**
     * Negative values are clamped to zero; a maximum of 0 disables retrying, and a delay of 0
     * re-posts with no wait. Returns this so it can be chained before loadDatas.
     */
    public BallViewViewModel setRetryConfig(int maxRetryCount, long retryDelayMs) {
        this.maxRetryCount = Math.max(0, maxRetryCount);
        this.retryDelayMs = Math.max(0L, retryDelayMs);
        return this;
    }

    @Override
    public void onSuccess(BallBean response) {
        if (response == null) {
            if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            return;
        }
        if (response.code != SDKConstants.Codes.success) {
            if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.code
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + response.msg)) {
                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.msg);
            }
            return;
        }
        // Resetting here gives a later failure the full retry budget again.
        retryCount = 0;
        SDKManager.getInstance().setBallConfigBean(response);
    }

    @Override
    public void onError(String response) {
        if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response)) {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + response);
        }
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(PID, XHSDKConfig.getInstance().getXhPid());
        param.put(GID, XHSDKConfig.getInstance().getXhGid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));

        // The signature is computed before SIGN is put in the map, so it covers only PID, GID and
        // TM, with TM in whole seconds.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getXhGameKey()));

        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));

        addParams(param);
    }

    @Override
    public void loadDatas() {
        post(this);
    }

    private boolean scheduleRetry(String reason) {
        if (retryCount >= maxRetryCount) {
            return false;
        }
        retryCount++;
        // Linear backoff: with the defaults the three retries wait 1500, 3000 and 4500 ms.
        final long delay = retryDelayMs * retryCount;
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + retryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + maxRetryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + delay
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + reason);
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDatas();
            }
        }, delay);
        return true;
    }
}
