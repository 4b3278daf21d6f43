/*
 * Serves as the single entry point through which the host app's application and activity callbacks
 * and its game calls reach the plugin layer. Each lifecycle method logs a line and then forwards
 * to the PluginUtils singleton, while init, login and logout go straight to NativeHost. Game
 * actions and listener registration first ask ThrottleUtil whether to drop the call. Pay,
 * enterGame, createNewRole and roleLevelUp also reject a null model with a breadcrumb. Payment
 * calls and pay results are reported to RuntimeSignalHub. onApplicationCreate is where the configs
 * are loaded and plugin and crash handling are started.
 */
package com.xh.libcommon.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.sdk.StringFog;
import com.alibaba.fastjson.JSON;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.safe.RuntimeSignalHub;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.CrashInfoCollector;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.libcommon.tools.XHSDKConfig;

import java.util.Map;

import local.sanguo.client.NativeHost;

public class XhImp implements IPluginLogic {

    /**
     * Holds the lazily created shared instance. It is public, so code outside getInstance can also
     * read or replace it.
     */
    public static XhImp xhImp;

    /**
     * Goes straight to NativeHost without logging, throttling or any PluginUtils involvement, and
     * the listener is handed over unchanged.
     */
    public void init(Context context, IInitListener iInitListener) {
        NativeHost.init(context, iInitListener);
    }

    public void login(Context context) {
        NativeHost.login(context);
    }

    public void logout(Context context) {
        NativeHost.logout(context);
    }

    public void silentAuth() {
    }

    /**
     * Checks first without a lock so later calls are cheap. It then locks on the class and checks
     * again, so two threads that both saw null create only one instance.
     */
    public static XhImp getInstance() {
        if (xhImp == null) {
            synchronized (XhImp.class) {
                if (xhImp == null) {
                    xhImp = new XhImp();
                }
            }
        }

        return xhImp;
    }

    /**
     * Loads the SDK and channel configs before RuntimeSignalHub and PluginUtils are started, and
     * crash collection is set up last.
     */
    public void onApplicationCreate(Application context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // The returned instance is discarded; the call is made only for its effect before the
        // static loadConfig runs.
        XHSDKConfig.getInstance();
        XHSDKConfig.loadConfig();
        ChannelConfig.getInstance().loadConfig();
        RuntimeSignalHub.initIfNeeded(context);
        PluginUtils.getInstance().onApplicationCreate(context);
        // Both calls fetch the collector from getInstance with the same context. The executor is
        // started before the crash handler is installed.
        CrashInfoCollector.getInstance(context).initializeExecutorService();
        CrashInfoCollector.getInstance(context).setUpCrashHandler();
    }

    public void onTerminate(Application context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onTerminate(context);
    }

    public void onAttachBaseContext(Application context, Context base) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onAttachBaseContext(context, base);
    }

    /**
     * This overload comes from the application and has no context, unlike the activity-level
     * overload further down.
     */
    public void onConfigurationChanged(Configuration configuration) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onConfigurationChanged(configuration);
    }

    /**
     * This method and the following lifecycle methods down to onRequestPermissionsResult all
     * follow the same pattern: log one line, then forward every argument unchanged to the matching
     * PluginUtils method.
     */
    public void onCreate(Context context, Bundle bundle) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onCreate(context, bundle);
    }

    public void onStart(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onStart(context);
    }

    public void onRestart(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onRestart(context);
    }

    public void onResume(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onResume(context);
    }

    public void onPause(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onPause(context);
    }

    public void onStop(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onStop(context);
    }

    public void onDestroy(Context context) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onDestroy(context);
    }

    public void onNewIntent(Context context, Intent intent) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onNewIntent(context, intent);
    }

    public void onSaveInstanceState(Context context, Bundle bundle) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onSaveInstanceState(context, bundle);
    }

    /**
     * This activity-level variant passes the context along with the new configuration.
     */
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onConfigurationChanged(context, newConfig);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onActivityResult(context, requestCode, resultCode, intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A throttled call or a null order only leaves a breadcrumb and returns, so no pay listener is
     * called for it. roleInfo is not checked and is passed on as given.
     */
    public void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (orderInfo == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            // Pay entry and the order go to RuntimeSignalHub before the plugin gets the payment,
            // with an empty string as the second argument each time.
            RuntimeSignalHub.notifyPayEnter(context, "");
            RuntimeSignalHub.notifyBeforeOrder(context, "", orderInfo);
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderInfo.toString());
            PluginUtils.getInstance().pay(context, orderInfo, roleInfo);
        }
    }

    /**
     * Follows the same pattern as pay: a throttled call is dropped first, then a null role is
     * rejected, and each case leaves only a breadcrumb. Only a role that gets through is logged
     * and forwarded.
     */
    public void enterGame(Activity activity, RoleInfo roleInfo) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (roleInfo == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleInfo.toString());
            PluginUtils.getInstance().enterGame(activity, roleInfo);
        }
    }

    /**
     * Uses the same throttle check, then null check, then log and forward sequence as enterGame.
     */
    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (roleInfo == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleInfo.toString());
            PluginUtils.getInstance().createNewRole(activity, roleInfo);
        }
    }

    /**
     * Uses the same throttle check, then null check, then log and forward sequence as enterGame.
     */
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (roleInfo == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleInfo.toString());
            PluginUtils.getInstance().roleLevelUp(activity, roleInfo);
        }
    }

    /**
     * A throttled exit is dropped silently, without the breadcrumb that the game actions above
     * leave.
     */
    public void exitGame() {
        if (!ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
            PluginUtils.getInstance().exitGame();
        }
    }

    /**
     * A throttled call returns before PluginUtils is reached, so this call leaves the plugin's
     * login listener unchanged.
     */
    public void setLoginListener(ILoginListener iLoginListener) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            return;
        }

        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().setLoginListener(iLoginListener);
    }

    /**
     * Uses the same throttle rule as setLoginListener: a throttled call never reaches PluginUtils.
     */
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            return;
        }

        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().setLogoutListener(iLogoutListener);
    }

    /**
     * Uses the same throttle rule as the other setters, but a non-null listener is wrapped before
     * it is registered.
     */
    public void setPayListener(IPayListener iPayListener) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            return;
        }

        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Null is forwarded as is rather than wrapped. Clearing the listener therefore still
        // works, and the wrapper never has a null listener to call.
        if (iPayListener == null) {
            PluginUtils.getInstance().setPayListener(null);
        } else {
            // Wraps the caller's listener so every pay result is also reported to RuntimeSignalHub
            IPayListener tmpPayListener = new IPayListener() {
                public void onCancel(String s) {
                    // A cancel has no order number, so an empty string goes in that slot. The hub
                    // is told before the caller's listener runs.
                    RuntimeSignalHub.notifyPayResult(AppGlobals.getApplication(), "", "", StringFog.decrypt(new byte[]{}, new byte[]{}) + s);
                    iPayListener.onCancel(s);
                }

                public void onFailed(String s, String order_no) {
                    // The hub receives the failure with its order number before the caller's
                    // onFailed runs.
                    RuntimeSignalHub.notifyPayResult(AppGlobals.getApplication(), "", order_no, StringFog.decrypt(new byte[]{}, new byte[]{}) + s);
                    iPayListener.onFailed(s, order_no);
                }

                public void onSuccess(String s, String order_no) {
                    // The hub receives the success with its order number before the caller's
                    // onSuccess runs.
                    RuntimeSignalHub.notifyPayResult(AppGlobals.getApplication(), "", order_no, StringFog.decrypt(new byte[]{}, new byte[]{}) + s);
                    iPayListener.onSuccess(s, order_no);
                }
            };
            PluginUtils.getInstance().setPayListener(tmpPayListener);
        }

    }

    public void setExitListener(IExitListener iExitListener) {
        if (ThrottleUtil.shouldThrottle(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
            return;
        }

        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().setExitListener(iExitListener);
    }

    /**
     * These three getters are plain pass-throughs, with no logging and no throttling.
     */
    public String getPid() {
        return PluginUtils.getInstance().getPid();
    }

    public String getGid() {
        return PluginUtils.getInstance().getGid();
    }

    public String getOAID() {
        return PluginUtils.getInstance().getOAID();
    }

    /**
     * The share, review and forum methods log and then forward. They are never throttled.
     */
    public boolean shareEnable() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        return PluginUtils.getInstance().shareEnable();
    }

    public void share() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().share();
    }

    public boolean ReviewEnable() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        return PluginUtils.getInstance().ReviewEnable();
    }

    public void openReview() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().openReview();
    }

    public boolean forumEnable() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        return PluginUtils.getInstance().forumEnable();
    }

    public void openForum() {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}));
        PluginUtils.getInstance().openForum();
    }

    public void track(String event, Map<String, Object> properties) {
        // A null properties map is logged as an empty string, and a null event appears as "null"
        // through string concatenation. JSON.toJSON is used only for the log text, and the
        // original map goes on to the plugin unchanged.
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + event + StringFog.decrypt(new byte[]{}, new byte[]{}) + (properties == null ? "" : JSON.toJSON(properties)));
        PluginUtils.getInstance().track(event, properties);
    }
}
