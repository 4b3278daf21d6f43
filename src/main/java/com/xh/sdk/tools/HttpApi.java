/*
 * Static helpers that each build a fresh view model, configure it, and call loadDatas to start the
 * request. checkOrder and payOrder pass a callback for the result. checkOrder and
 * behaviorReporting supply the game activity as context, falling back to the application when
 * there is none.
 */
package com.xh.sdk.tools;

import android.content.Context;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.ui.model.BehaviorReportingViewModel;
import com.xh.sdk.ui.model.ExitGamViewModel;
import com.xh.sdk.ui.pay.CheckOrderViewModel;
import com.xh.sdk.ui.pay.PayOrderViewModel;

public class HttpApi {
    public final static String android = StringFog.decrypt(new byte[]{}, new byte[]{});
    public final static String SIGN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public final static String PID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public final static String GID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public final static String TM = StringFog.decrypt(new byte[]{}, new byte[]{});

    public static void exitGame() {
        ExitGamViewModel exitGamViewModel = new ExitGamViewModel();
        exitGamViewModel.loadDatas();
    }

    public static void payOrder(CallBack callBack) {
        PayOrderViewModel payOrderViewModel = new PayOrderViewModel();
        payOrderViewModel.setCallBack(callBack);
        payOrderViewModel.loadDatas();
    }

    /**
     * FailedOrderManagement.doCheck uses this, passing the stored order number and handling the
     * CheckOrderBean in the callback.
     */
    public static void checkOrder(CallBack callBack, String my_order_no) {
        CheckOrderViewModel checkOrderViewModel = new CheckOrderViewModel();
        checkOrderViewModel.setCallBack(callBack);
        Context context = SDKManager.getInstance().getGameActivity();
        // With no game activity available, the application context is used so the request can
        // still be made.
        if (context == null) {
            context = AppGlobals.getApplication();
        }
        checkOrderViewModel.setContext(context);
        checkOrderViewModel.setMyorderNo(my_order_no);
        checkOrderViewModel.loadDatas();
    }

    /**
     * 行为上报
     */
    public static void behaviorReporting(CallBack callBack, String type, String data) {
        // Type and data are set on the view model as given; FailedOrderManagement calls this with
        // a null callback.
        BehaviorReportingViewModel behaviorReportingViewModel = new BehaviorReportingViewModel();
        Context context = SDKManager.getInstance().getGameActivity();
        if (context == null) {
            context = AppGlobals.getApplication();
        }
        behaviorReportingViewModel.setContext(context);
        behaviorReportingViewModel.setType(type);
        behaviorReportingViewModel.setData(data);
        behaviorReportingViewModel.loadDatas();
    }
}
