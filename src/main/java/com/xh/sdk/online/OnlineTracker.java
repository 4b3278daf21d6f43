/*
 * Reports online time to the server every three minutes on the main thread. Reports are sent only
 * while the app is in the foreground, tracking is on, and the user is logged in. The lifecycle
 * callbacks set isForeground, and startTracking and stopTracking set isTracking. Each state change
 * removes the pending reportTask before posting a new one, so only one report chain runs at a
 * time. Server replies come back as IdAuthPping bus events. When a reply says the player may not
 * enter the game, all dialogs are closed and a duration tip is shown.
 */
package com.xh.sdk.online;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.tools.DialogController;

/**
 * 在线时间追踪
 */
public class OnlineTracker {
    /**
     * 3 × 60 × 1000 = 180000 ms between reports.
     */
    private static final int REPORT_INTERVAL = 3 * 60 * 1000; // 3分钟
    private static OnlineTracker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isForeground = false;
    private boolean isTracking = false;
    private boolean busRegistered = false;

    private ReportOnlineDurationViewModel reportOnlineDurationViewModel;

    /**
     * The task reschedules itself only after it sends a report. If any condition fails, for
     * example the user is logged out, the chain ends until onAppForegrounded or startTracking
     * posts it again.
     */
    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (isForeground && isTracking && SDKManager.getInstance().isLogin()) {
                reportToServer();
                handler.postDelayed(this, REPORT_INTERVAL);
            }
        }
    };

    public static synchronized OnlineTracker getInstance() {
        if (instance == null) {
            instance = new OnlineTracker();
        }
        return instance;
    }


    /**
     * The busRegistered flag prevents registering twice on repeated calls. The first report is
     * sent immediately only if the app is already in the foreground.
     */
    public void startTracking() {
        if (!busRegistered) {
            Bus.getDefault().register(this);
            busRegistered = true;
        }

        if (!isTracking) {
            isTracking = true;
            if (isForeground) {
                handler.removeCallbacks(reportTask);
                handler.post(reportTask);
            }
        }
    }

    /**
     * Unregisters from the bus, so IdAuthPping replies are ignored until startTracking runs again.
     */
    public void stopTracking() {
        if (busRegistered) {
            Bus.getDefault().unregister(this);
            busRegistered = false;
        }
        isTracking = false;
        handler.removeCallbacks(reportTask);
    }

    // 应用进入前台
    public void onAppForegrounded() {
        // Entering the foreground sends a report immediately and then restarts the three-minute
        // cycle.
        isForeground = true;
        if (isTracking) {
            handler.removeCallbacks(reportTask);
            handler.post(reportTask);
        }
    }

    // 应用进入后台
    public void onAppBackgrounded() {
        isForeground = false;
        handler.removeCallbacks(reportTask);
    }

    /**
     * The view model is created lazily and reused for every report.
     */
    private void reportToServer() {
        if (reportOnlineDurationViewModel == null) {
            reportOnlineDurationViewModel = new ReportOnlineDurationViewModel();
        }
        reportOnlineDurationViewModel.loadDatas();
    }

    /**
     * Only a successful reply with data is stored. If enter_game is false, dialogs on the game
     * activity are closed, when there is one, before the tip is shown.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onIdAuthPping(IdAuthPping idAuthPping) {
        if (idAuthPping != null && idAuthPping.code == SDKConstants.Codes.success && idAuthPping.data != null) {
            SDKManager.getInstance().setIdAuthPping(idAuthPping);
            if (!idAuthPping.data.enter_game) {
                Activity activity = SDKManager.getInstance().getGameActivity();
                if (activity != null) {
                    DialogController.getInstance().closeAll(activity);
                }
                DialogManager.getInstance().showDurationTips(StringFog.decrypt(new byte[]{}, new byte[]{}) + idAuthPping.data.msg);
            }
        }
    }
}
