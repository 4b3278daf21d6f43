/*
 * Counts accumulated foreground play time in a singleton whose public fields hold all shared
 * state. init() hooks activity lifecycle events: after a pause, a 500 ms check marks the app as
 * backgrounded and starts a one-minute monitor timer. If the app is still in the background when
 * that timer fires, the report timer is stopped. A resume from the background cancels the monitor
 * and, if the report timer had been stopped and restarts are allowed, starts it again. Each report
 * tick adds the interval to onlineDuration and stops the timer once SDKManager reports an adult.
 */
package com.xh.channel.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ReportOnlineDurationUtil {
    public static int status;

    public static boolean hasShownRestDurationDialog = false;
    public static boolean hasShownRemainingDialog = false;

    /**
     * 上报游戏在线时长工具类
     * 单例 线程安全 初始化锁
     */
    public volatile static ReportOnlineDurationUtil instance = null;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static ReportOnlineDurationUtil getInstance() {
        if (instance == null) {
            synchronized (ReportOnlineDurationUtil.class) {
                if (instance == null) {
                    instance = new ReportOnlineDurationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 上报计时器
     */
    public Timer reportTimer = null;

    /**
     * 间隔时间
     */
    public long timeIntervalLimit = 10;

    /**
     * The tick period is fixed when the timer is scheduled, but each tick re-reads the field for
     * its increment. With the default 10, ticks come every 10000 ms and add 10, so onlineDuration
     * counts seconds.
     */
    public void setTimeIntervalLimit(long timeIntervalLimit) {
        this.timeIntervalLimit = timeIntervalLimit;
    }

    /**
     * Checked only when a resume restarts the timer; direct calls to startReportTimer ignore it.
     */
    public boolean isReportTimerAvailable = true;

    public void setReportTimerAvailable(boolean reportTimerAvailable) {
        isReportTimerAvailable = reportTimerAvailable;
    }

    /**
     * 总时间
     */
    public long onlineDuration = 0;


    /**
     * 监听计时器
     */
    public Timer monitorTimer = null;

    /**
     * 上报计时器是否已经停止 用于切换后台时使用
     */
    public boolean mReportTimerStopped = false;

    /**
     * 验证时的延时
     */
    public static final int CHECK_DELAY = 500;
    /**
     * 监听动作时间间隔
     */
    public static final int MONITOR_INTERVAL = 60 * 1000;
    /**
     * 前端运行
     */
    public boolean mForeground = false;
    /**
     * 是否暂停
     */
    public boolean mPaused = true;
    /**
     * Keeps the pending background check so the next pause or resume can cancel it.
     */
    public Runnable mCheck;
    /**
     * Bound to the Looper of the thread that first calls getInstance(); lifecycle callbacks and
     * monitor results run on it.
     */
    public final Handler mHandler = new Handler();

    /**
     * A null application is ignored; each call registers one more set of callbacks.
     */
    public void init(final Application application) {
        if (application == null) {
            return;
        }
        try {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mPaused = false;
                    boolean wasBackground = !mForeground;
                    mForeground = true;
                    // Cancelling the pending check means a pause followed by a resume within 500
                    // ms, such as switching between activities, never counts as going to the
                    // background.
                    if (mCheck != null) {
                        mHandler.removeCallbacks(mCheck);
                    }
                    if (wasBackground) {
                        //  停止监听计时器 启动上报计时器
                        stopMonitorTimer(activity);
                        // mReportTimerStopped becomes true only inside stopReportTimer, so this
                        // restarts a timer that was stopped; the first start must come from a
                        // direct startReportTimer call.
                        if (mReportTimerStopped && isReportTimerAvailable) {
                            mReportTimerStopped = false;
                            startReportTimer(activity);
                        }
                    }
                }

                @Override
                public void onActivityPaused(final Activity activity) {
                    mPaused = true;
                    if (mCheck != null) {
                        mHandler.removeCallbacks(mCheck);
                    }
                    mHandler.postDelayed(mCheck = new Runnable() {
                        @Override
                        public void run() {
                            // If a resume came in during the delay, mPaused is false, so nothing
                            // happens; mForeground also stops a second pending check from acting
                            // twice.
                            if (mForeground && mPaused) {
                                if (reportTimer != null && monitorTimer != null) {
                                    //  监听计时器已在运行
                                }
                                mForeground = false;
                                // Has no effect unless a report timer is running and no monitor
                                // timer is active.
                                startMonitorTimer();
                            }
                        }
                    }, CHECK_DELAY);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startReportTimer(final Context context) {
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
        //  确保报时计时器已停止
        stopReportTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //  累计时间
                onlineDuration = onlineDuration + timeIntervalLimit;
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + onlineDuration);
                // Stopping here also sets mReportTimerStopped, so after the app returns from the
                // background the timer restarts, then stops again on its first tick.
                if (SDKManager.getInstance().isAdult()) {
                    LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    stopReportTimer();
                }
            }
        };
        reportTimer = new Timer();
        //  启动报时计时器
        reportTimer.schedule(timerTask, 0, 1000 * timeIntervalLimit);
    }

    /**
     * Does nothing when no timer exists; mReportTimerStopped is set only when a timer was actually
     * cancelled.
     */
    public void stopReportTimer() {
        if (reportTimer != null) {
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
            reportTimer.purge();
            reportTimer.cancel();
            reportTimer = null;
            mReportTimerStopped = true;
        }
    }


    public void startMonitorTimer() {
        try {
            // A monitor is needed only while reporting is running, and this check keeps a second
            // one from being created.
            if (reportTimer == null || monitorTimer != null) {
                return;
            }
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
            monitorTimer = new Timer();
            monitorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //  监听到应用切换到后台后超过1分钟则判定为应用已不活跃
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mForeground) stopReportTimer();
                        }
                    });
                }
            }, MONITOR_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopMonitorTimer(Activity activity) {
        try {
            if (monitorTimer != null) {
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
                monitorTimer.cancel();
                // Clearing the field lets startMonitorTimer create a fresh timer later.
                monitorTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
