/*
 * Declares the whole surface a plugin implements. It covers Application and Activity lifecycle
 * callbacks, the account, payment and role calls, listener setters, identifier getters and
 * optional features. Every operation returns void, so results come back only through listeners.
 * init takes its IInitListener as an argument. Login, logout, pay and exit report to the listeners
 * given through the four setters.
 */
package com.xh.libcommon.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;

import java.util.Map;

/** What a loaded SDK plugin does for the game; PluginUtils forwards each call to it. */
public interface IPluginLogic {
    void onAttachBaseContext(Application application, Context base);

    void onApplicationCreate(Application application);

    void onTerminate(Application application);

    /**
     * This overload takes no Context and sits with the Application callbacks. The overload further
     * down takes the activity's context.
     */
    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onSaveInstanceState(Context context, Bundle outState);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void init(Context context, IInitListener iInitListener);

    void login(Context context);

    void silentAuth();

    void logout(Context context);

    /**
     * The outcome is reported through the IPayListener given to setPayListener, not returned.
     */
    void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo);

    void enterGame(Activity activity, RoleInfo roleInfo);

    void createNewRole(Activity activity, RoleInfo roleInfo);

    void roleLevelUp(Activity activity, RoleInfo roleInfo);

    void exitGame();

    void setLoginListener(ILoginListener iLoginListener);

    void setLogoutListener(ILogoutListener iLogoutListener);

    void setPayListener(IPayListener iPayListener);

    void setExitListener(IExitListener iExitListener);

    String getPid();

    String getGid();

    String getOAID();

    /**
     * Each *Enable check pairs with the opener after it: shareEnable with share, ReviewEnable with
     * openReview, forumEnable with openForum.
     */
    boolean shareEnable();

    void share();

    boolean ReviewEnable();

    void openReview();

    boolean forumEnable();

    void openForum();

    /**
     * Takes an event name and a free-form parameter map, the same shape as IStatistics.track.
     */
    void track(String eventName, Map<String, Object> params);
}
