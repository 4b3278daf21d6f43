/*
 * Connects host application and activity lifecycle events, and the game's SDK calls, to the shared
 * SDKManager singleton and the base plugin logic. Application creation loads the config, opens the
 * user database and starts activity-lifecycle tracking, which onTerminate later stops. Activity
 * callbacks keep SDKManager's current game activity set to the most recently created, started,
 * restarted or resumed activity and clear it on destroy, while failed-order management runs from
 * onCreate to onDestroy. Listener setters, payment and role calls store their data in SDKManager
 * before delegating to the base class. Share, review and forum are reported as disabled.
 */
package com.xh.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.DatabaseUtils;
import com.xh.sdk.BasePluginLogic;
import com.xh.sdk.SDKManager;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.online.AppLifecycleCallbacks;
import com.xh.sdk.tools.FailedOrderManagement;

public class XhSdkPluginLogic extends BasePluginLogic {

    /**
     * Assigned only in onApplicationCreate, so onTerminate throws NullPointerException if it runs
     * without that call first.
     */
    private AppLifecycleCallbacks lifecycleCallbacks;

    @Override
    public void onApplicationCreate(Application context) {
        // The singleton is fetched before loadConfig runs; the returned instance is not kept.
        XHSDKConfig.getInstance();
        XHSDKConfig.loadConfig();
        DatabaseUtils.initHelper(context, SDKConstants.USER_DATA_BASE);
        // The callbacks are registered with the application before tracking starts, and the same
        // instance is stopped in onTerminate.
        lifecycleCallbacks = new AppLifecycleCallbacks(context);
        context.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks.startTracking();
    }

    @Override
    public void onAttachBaseContext(Application context, Context base) {

    }


    @Override
    public void onTerminate(Application applicationContext) {
        lifecycleCallbacks.stopTracking();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException. Failed-order management starts here and is stopped in onDestroy.
        SDKManager.getInstance().setGameActivity((Activity) context);
        FailedOrderManagement.getInstance().start();
    }

    @Override
    public void onStart(Context context) {
        // Set again on start, restart and resume so SDKManager holds the activity that most
        // recently came forward.
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onRestart(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onResume(Context context) {
        SDKManager.getInstance().setGameActivity((Activity) context);
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {
        FailedOrderManagement.getInstance().stop();
        // Cleared after destroy so SDKManager no longer holds the destroyed activity.
        SDKManager.getInstance().setGameActivity(null);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {

    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // result of the web view file chooser
        if (requestCode == 9527) {
            // A stored callback is answered once and then cleared; with none stored, the result is
            // ignored. A cancelled chooser (any result other than RESULT_OK) or null data gives an
            // empty array rather than null.
            ValueCallback<Uri[]> filePathCallback = SDKManager.getInstance().getFilePathCallback();
            if (filePathCallback != null) {
                Uri[] results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = new Uri[]{data.getData()};
                } else {
                    results = new Uri[0];
                }
                filePathCallback.onReceiveValue(results);
                SDKManager.getInstance().setFilePathCallback(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


    }


    @Override
    public void init(Context activity, IInitListener initListener) {
        // The listener goes into SDKManager before the base init runs.
        SDKManager.getInstance().setiInitListener(initListener);
        super.init(activity);
    }

    @Override
    public void login(Context activity) {
        // A second login call while SDKManager reports logged in does nothing.
        if (SDKManager.getInstance().isLogin()) {
            return;
        }
        super.login(activity);
    }

    @Override
    public void silentAuth() {
        super.silentAuth();
    }


    @Override
    public void logout(Context activity) {
        // Calls the static base logout; the context argument is not used.
        BasePluginLogic.logout();
    }

    @Override
    public void pay(Context activity, OrderInfo orderInfo, RoleInfo roleInfo) {
        // The base pay() takes no arguments, so the order reaches it only through SDKManager, and
        // it is stored first; roleInfo is not used here.
        SDKManager.getInstance().setOrderInfo(orderInfo);
        super.pay();
    }

    @Override
    public void enterGame(Activity activity, RoleInfo roleInfo) {
        // The three role methods differ only in the action passed to commitRoleInfo; each first
        // stores the role in SDKManager.
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.enterGame);
    }

    @Override
    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleCreate);
    }

    @Override
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        SDKManager.getInstance().setRoleInfo(roleInfo);
        commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleUplevel);
    }


    @Override
    public void exitGame() {
        super.exitGame();
    }

    @Override
    public void setLoginListener(ILoginListener loginListener) {
        SDKManager.getInstance().setLoginListener(loginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener logoutListener) {
        SDKManager.getInstance().setLogoutListener(logoutListener);
    }

    @Override
    public void setPayListener(IPayListener payListener) {
        SDKManager.getInstance().setPayListener(payListener);
    }

    @Override
    public void setExitListener(IExitListener exitListener) {
        SDKManager.getInstance().setiExitListener(exitListener);
    }

    @Override
    public String getPid() {
        // Both ids come from the config loaded in onApplicationCreate.
        return XHSDKConfig.getXhPid();
    }

    @Override
    public String getGid() {
        return XHSDKConfig.getXhGid();
    }

    @Override
    public boolean shareEnable() {
        // These false flags match the share, openReview and openForum methods, which do nothing.
        return false;
    }

    @Override
    public void share() {
        //不支持 SDK目前不支持该功能
    }

    @Override
    public boolean ReviewEnable() {
        return false;
    }


    @Override
    public void openReview() {
        //不支持 SDK目前不支持该功能
    }

    @Override
    public boolean forumEnable() {
        return false;
    }


    @Override
    public void openForum() {
        //不支持 SDK目前不支持该功能
    }


}
