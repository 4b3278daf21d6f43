/*
 * Runs the SDK initialization request. On success it may first show an update dialog, and
 * initialization continues only when that dialog is dismissed or fails to show. handelInit then
 * either retries through scheduleRetry with linear backoff, or publishes the response on the Bus
 * and, on the main thread, stores it in SDKManager and calls the registered IInitListener. Once
 * retries are exhausted, notifyInitFailed reports the message to the listener. retryCount is
 * shared by all these paths and reset both on success and on final failure.
 */
package com.xh.sdk.init;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.tools.AppUtils;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.UpdateInvoker;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.constants.SDKConstants;

import java.util.HashMap;

/**
 * 初始化接口 ViewModel
 */
public class InitViewMode extends BaseViewModel<InitBean> {

    private static final int  DEFAULT_MAX_RETRY_COUNT = 3;
    private static final long DEFAULT_RETRY_DELAY_MS  = 2000L;

    private int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    private long retryDelayMs  = DEFAULT_RETRY_DELAY_MS;
    /**
     * Reset to 0 both on success and in notifyInitFailed, so each new initialization after a final
     * failure starts with a full retry budget.
     */
    private int retryCount = 0;

    /** 可手动配置重试参数（单位：次数、毫秒） */
    public InitViewMode setRetryConfig(int maxRetryCount, long retryDelayMs) {
        // Clamped at zero: a maximum of 0 makes the first failure go straight to notifyInitFailed.
        this.maxRetryCount = Math.max(0, maxRetryCount);
        this.retryDelayMs  = Math.max(0L, retryDelayMs);
        return this;
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKConfig.SDK_VERSION);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), AppUtils.getAppVersionName());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), AppUtils.getAppPackageName());

        // The four request fields are merged by addCommonParams, and the merged map is what gets
        // sent.
        HashMap<String, String> commonParams = addCommonParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
        addParams(commonParams);
    }

    @Override
    public void loadDatas() {
        post(this);
    }

    @Override
    public void onSuccess(final InitBean response) {
        // If any link from response down to update is null, or the update url is empty, the dialog
        // is skipped. A null response still reaches handelInit, which treats it as a failure.
        if (response == null || response.data == null || response.data.common == null || response.data.common.update == null || TextUtils.isEmpty(response.data.common.update.url)) {
            handelInit(response);
            return;
        }
        try {
            // 更新类型固定为 2，不走强制更新
            response.data.common.update.type = 2;
            // Since type was just set to 2, isForce is always false, so the flag passed as
            // !isForce is always true.
            boolean isForce = response.data.common.update.type == 1;

            // handelInit runs only from the dismiss listener, so initialization stays pending for
            // as long as the dialog is showing.
            UpdateInvoker.invokeShowUpdateDialog(getContext(), response.data.common.update.desc, "", response.data.common.update.url, !isForce,new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handelInit(response);
                }
            });
        } catch (Exception e) {
            // 弹窗失败时直接继续初始化
            handelInit(response);
        }
    }

    /**
     * Decides between retry, final failure and success for one response.
     */
    private void handelInit(final InitBean response) {
        if (response == null) {
            if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                notifyInitFailed(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
            return;
        }

        // The reason passed to scheduleRetry carries the code and message; after the last retry
        // the listener gets only response.msg.
        if (response.code != SDKConstants.Codes.success) {
            if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response.code
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + response.msg)) {
                notifyInitFailed(response.msg);
            }
            return;
        }

        /* —— 初始化成功 —— */
        retryCount = 0;
        // The Bus post happens on the calling thread before the main-thread block, so subscribers
        // receive the response even when no listener is registered.
        Bus.getDefault().post(response);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IInitListener iInitListener = SDKManager.getInstance().getiInitListener();
                // With no listener registered at the time this runs, the bean is neither stored
                // nor processed, and only the Bus post has happened.
                if (iInitListener == null) {
                    return;
                }
                // The bean is stored before handleInitInfo and before onInitSuccess, in that
                // order.
                SDKManager.getInstance().setInitBean(response);
                SDKManager.getInstance().handleInitInfo();
                iInitListener.onInitSuccess();
                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        });
    }

    @Override
    public void onError(String response) {
        // The raw error text is used both in the retry reason and, once retries run out, as the
        // failure message.
        if (!scheduleRetry(StringFog.decrypt(new byte[]{}, new byte[]{}) + response)) {
            notifyInitFailed(response);
        }
    }

    /**
     * 在 retryDelayMs × retryCount 后重新发起初始化请求
     *
     * @return true 表示已成功安排重试，false 表示已耗尽重试次数
     */
    private boolean scheduleRetry(final String reason) {
        if (retryCount >= maxRetryCount) {
            return false;
        }
        retryCount++;
        // With the defaults the waits are 2000, 4000 and 6000 ms; on the fourth failure retryCount
        // is 3, so the method returns false.
        final long delay = retryDelayMs * retryCount;   // 线性退避
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + retryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + maxRetryCount
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + delay
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + reason);
        // The delay starts only when the main thread runs the outer runnable, not at the moment of
        // the call.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDatas();
                    }
                }, delay);
            }
        });
        return true;
    }

    private void notifyInitFailed(final String msg) {
        // Reset before posting so the next initialization attempt gets the whole retry budget.
        retryCount = 0;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IInitListener iInitListener = SDKManager.getInstance().getiInitListener();
                // With no listener, the failure is only logged.
                if (iInitListener != null) {
                    iInitListener.onInitFailed(msg);
                }
                LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + msg);
            }
        });
    }
}
