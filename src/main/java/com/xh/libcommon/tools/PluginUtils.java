/*
 * Acts as a single facade that forwards application lifecycle, activity lifecycle, account,
 * payment, role and sharing calls to a channel SDK plugin, and some of them to a statistics
 * plugin. Both plugins are built lazily by reflection from class names that LoadConfig reads. A
 * call whose plugin could not be built does nothing or returns a default. Most forwarding methods
 * first record the caller's context in AppGlobals through setApplication. The OAID device id is
 * registered either in onApplicationCreate or, failing that, in init, which then defers plugin
 * initialisation until the registration callback has stored the id.
 */
package com.xh.libcommon.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IRegisterCallback;
import com.xh.sdk.StringFog;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.view.ProtocolDialog;

import java.lang.reflect.Method;
import java.util.Map;

public class PluginUtils implements IPluginLogic {

    /**
     * Written only by the DeviceIdentifier callbacks and read by getOAID; volatile so a value
     * stored by a callback on another thread is visible to readers.
     */
    private static volatile String oaid;

    /**
     * Set true only by the registration started in onApplicationCreate; init reads it to decide
     * whether registration must happen before plugin init.
     */
    private volatile  boolean isRegister = false;
    /**
     * Must stay volatile for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    public static  volatile  PluginUtils pluginUtils;
    /**
     * Cached channel plugin. It stays null when the config names no class or creation fails, so
     * each later getSDKPlugin call retries the load.
     */
    private static volatile IPluginLogic iPluginLogic;
    private static volatile IStatistics iStatistics;
    private static  volatile Application mApplication;

    /**
     * Double-checked locking: the unsynchronised null check keeps later calls cheap, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static PluginUtils getInstance(){
        if(pluginUtils==null){
            synchronized (PluginUtils.class){
                if(pluginUtils==null){
                    pluginUtils = new PluginUtils();
                }
            }
        }
        return pluginUtils;
    }

    /**
     * Returns the cached statistics plugin, or loads the channel config and builds one from the
     * configured class name through the no-argument factory. An empty name returns null without
     * caching anything, so later calls load the config again.
     */
    public IStatistics getiStatistics(){
        if(iStatistics!=null){
            return iStatistics;
        }
        //加载 渠道配置
        LoadConfig.getInstance().loadConfig();
        if(TextUtils.isEmpty(LoadConfig.getXh_sta_global_statistic())){
            return null;
        }
        try{
            // A failed build or a failed cast is caught below; iStatistics then stays null and the
            // method returns null.
            iStatistics = (IStatistics) IPluginFactory.newPluginNoParam(LoadConfig.getXh_sta_global_statistic());
        }
        catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return iStatistics;
    }


    /**
     * Same lazy pattern as getiStatistics, using the instance getter of LoadConfig for the plugin
     * class name.
     */
    public  IPluginLogic getSDKPlugin(){
        if(iPluginLogic!=null){
            return iPluginLogic;
        }
        //加载 渠道配置
        LoadConfig.getInstance().loadConfig();
        if(TextUtils.isEmpty(LoadConfig.getInstance().getXh_sdk_plugin())){
            return null;
        }
        try{
            iPluginLogic = (IPluginLogic) IPluginFactory.newPluginNoParam(LoadConfig.getInstance().getXh_sdk_plugin());
        }
        catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return iPluginLogic;
    }

    //attachBaseContext 1
    @Override
    public void onAttachBaseContext(Application application, Context base) {
        // Loads a class whose name comes from a decrypted string and invokes a static method on it
        // that takes a Context, passing the application. Any failure is only logged, so plugin
        // forwarding below still runs.
        try {
            //反射调用静态初始化方法
            Class<?> engineClass = Class.forName(StringFog.decrypt(new byte[]{}, new byte[]{}));
            Method initMethod = engineClass.getDeclaredMethod(StringFog.decrypt(new byte[]{}, new byte[]{}), Context.class);
            initMethod.invoke(null, application);
        } catch (Throwable throwable) {
            Log.e(StringFog.decrypt(new byte[]{}, new byte[]{}), StringFog.decrypt(new byte[]{}, new byte[]{}), throwable);
        }
        //插入 app
        setApplication(application);
        // Kept so that init can register DeviceIdentifier with this application rather than the
        // AppGlobals fallback.
        mApplication = application;
        // This is usually the first getSDKPlugin call, so the channel config is loaded here.
        if(getSDKPlugin()!=null){
            getSDKPlugin().onAttachBaseContext(application, base);
        }
    }
	
    //application create 2
    @Override
    public void onApplicationCreate(Application application) {
        //插入 app
        setApplication(application);
        mApplication = application;

        // OAID registration runs here only if the protocol state is already accepted; otherwise
        // init performs it later.
        boolean protocolState = ProtocolDialog.getProtocolState();
        if(protocolState) {
            // The callback does not check error: it stores supplierId as the OAID and sets
            // isRegister whatever the result.
            DeviceIdentifier.register(application, false, new IRegisterCallback() {
                @Override
                public void onComplete(String supplierId, Exception error) {
                    LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + supplierId);
                    isRegister = true;
                    oaid =supplierId;
                }
            });
        }
        // The channel plugin receives the application create before the statistics plugin.
        if(getSDKPlugin()!=null){
            getSDKPlugin().onApplicationCreate(application);
        }
        if(getiStatistics()!=null){
            getiStatistics().OnApplication(application);
        }

    }

    //application 销毁 3
    @Override
    public void onTerminate(Application application) {
        // Termination goes only to the channel plugin, not to the statistics plugin.
        setApplication(application);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onTerminate(application);
        }
    }

    //配置 改变 4
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This overload receives no context, so setApplication is skipped.
        if(getSDKPlugin()!=null){
            getSDKPlugin().onConfigurationChanged(newConfig);
        }
    }
	
    //onCreate 5
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // The activity lifecycle methods from here through onDestroy all follow the same order:
        // record the context, call the channel plugin, then call the statistics plugin.
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onCreate(context,savedInstanceState);
        }
        if(getiStatistics()!=null){
            getiStatistics().onCreate(context);
        }
    }

    //onStart  6
    @Override
    public void onStart(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onStart(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onStart(context);
        }
    }

    //onRestart  7
    @Override
    public void onRestart(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onRestart(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onRestart(context);
        }
    }

    //onResume
    @Override
    public void onResume(Context context) {
        // For example, a first onResume with an Activity context sets AppGlobals from it if
        // earlier calls had not, then both plugins receive onResume.
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onResume(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onResume(context);
        }
    }

    //onPause
    @Override
    public void onPause(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onPause(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onPause(context);
        }
    }

    //onStop
    @Override
    public void onStop(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onStop(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onStop(context);
        }
    }

    //onDestroy
    @Override
    public void onDestroy(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onDestroy(context);
        }
        if(getiStatistics()!=null){
            getiStatistics().onDestroy(context);
        }
    }

    //onNewIntent
    @Override
    public void onNewIntent(Context context, Intent intent) {
        // Only the channel plugin receives new intents; the statistics plugin does not.
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onNewIntent(context,intent);
        }
    }

    //onSaveInstanceState
    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onSaveInstanceState(context,outState);
        }
    }

    //onConfigurationChanged
    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onConfigurationChanged(context,newConfig);
        }
    }

    //onActivityResult
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().onActivityResult(context,requestCode,resultCode,data);
        }
    }

    //onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No context is passed, so AppGlobals is left unchanged.
        if(getSDKPlugin()!=null){
            getSDKPlugin().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    //init
    @Override
    public void init(Context context, IInitListener iInitListener) {
        // With no channel plugin, nothing runs at all and iInitListener is never called.
        setApplication(context);
        if(getSDKPlugin()!=null){
            // When registration did not happen in onApplicationCreate, or has not finished yet,
            // OAID registration runs first and plugin init is deferred into its callback, so init
            // completes asynchronously.
            if(!isRegister){
                // Falls back to the application in AppGlobals when neither onAttachBaseContext nor
                // onApplicationCreate stored one.
                DeviceIdentifier.register(mApplication==null?AppGlobals.getApplication():mApplication, false, new IRegisterCallback() {
                    @Override
                    public void onComplete(String supplierId, Exception error) {
                        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + supplierId);
                        oaid =supplierId;
                        // This path does not set isRegister, so each later init call registers
                        // again before initialising.
                        getSDKPlugin().init(context, iInitListener);
                        if(getiStatistics()!=null){
                            getiStatistics().init(context);
                        }
                    }
                });
            }
            else{
                // The OAID is already stored, so both plugins are initialised immediately, channel
                // plugin first.
                getSDKPlugin().init(context, iInitListener);
                if(getiStatistics()!=null){
                    getiStatistics().init(context);
                }
            }
        }
    }

    //login
    @Override
    public void login(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            // Both branches leave a breadcrumb, with different messages, so logs show whether the
            // login call reached a plugin.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            getSDKPlugin().login(context);
        }
        else{
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void silentAuth() {
        // No context is passed, so setApplication is not called before forwarding.
        if(getSDKPlugin()!=null){
            getSDKPlugin().silentAuth();
        }
    }

    //logout
    @Override
    public void logout(Context context) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            getSDKPlugin().logout(context);
        }
    }

    //pay
    @Override
    public void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo) {
        setApplication(context);
        if(getSDKPlugin()!=null){
            // Records a breadcrumb before handing the order and role to the plugin; the else
            // branch logs a different one when no plugin exists.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            getSDKPlugin().pay(context,orderInfo,roleInfo);
        }
        else{
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    //enterGame
    @Override
    public void enterGame(Activity activity, RoleInfo roleInfo) {
        // Unlike pay and login, this does not pass the activity to setApplication.
        if(getSDKPlugin()!=null){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            getSDKPlugin().enterGame(activity,roleInfo);
        }
        else{
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    //createNewRole
    @Override
    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        // Role creation and level-up are forwarded only when a plugin exists; otherwise they are
        // dropped without a log.
        if(getSDKPlugin()!=null){
            getSDKPlugin().createNewRole(activity,roleInfo);
        }
    }

    //roleLevelUp
    @Override
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        if(getSDKPlugin()!=null){
            getSDKPlugin().roleLevelUp(activity,roleInfo);
        }
    }

    //exitGame
    @Override
    public void exitGame() {
        if(getSDKPlugin()!=null){
            getSDKPlugin().exitGame();
        }
    }

    //设置 登录 监听
    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        // A listener set before the plugin can be built is not kept anywhere and is lost.
        if(getSDKPlugin()!=null){
            getSDKPlugin().setLoginListener(iLoginListener);
        }
    }

    //设置 登出 监听
    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        if(getSDKPlugin()!=null){
            getSDKPlugin().setLogoutListener(iLogoutListener);
        }
    }

    //设置支付监听
    @Override
    public void setPayListener(IPayListener iPayListener) {
        if(getSDKPlugin()!=null){
            getSDKPlugin().setPayListener(iPayListener);
        }
    }

    //设置 退出 监听
    @Override
    public void setExitListener(IExitListener iExitListener) {
        if(getSDKPlugin()!=null){
            getSDKPlugin().setExitListener(iExitListener);
        }
    }

    //获取 PID
    @Override
    public String getPid() {
        // Returns an empty string, not null, when no plugin is available.
        if(getSDKPlugin()!=null){
           return getSDKPlugin().getPid();
        }
        return "";
    }

    //获取 Gid
    @Override
    public String getGid() {
        if(getSDKPlugin()!=null){
            return getSDKPlugin().getGid();
        }
        return "";
    }

    //获取 OAID
    @Override
    public String getOAID() {
        //oaid 无效时 返回 androidId
        if (!OAIDUtils.isValid(oaid)) {
            return DeviceUtil.getAndroidId();
        }
        // Before any registration callback has run, oaid is still null, so the result then depends
        // on how OAIDUtils.isValid treats null.
        return oaid;
    }

    @Override
    public boolean shareEnable() {
        // Sharing, review and forum features are reported as disabled when no plugin can be built.
        if(getSDKPlugin()!=null){
            return getSDKPlugin().shareEnable();
        }
        return false;
    }

    @Override
    public void share() {
        if(getSDKPlugin()!=null){
            getSDKPlugin().share();
        }
    }

    @Override
    public boolean ReviewEnable() {
        if(getSDKPlugin()!=null){
            return getSDKPlugin().ReviewEnable();
        }
        return false;
    }

    @Override
    public void openReview() {
        if(getSDKPlugin()!=null){
            getSDKPlugin().openReview();
        }
    }

    @Override
    public boolean forumEnable() {
        if(getSDKPlugin()!=null){
            return getSDKPlugin().forumEnable();
        }
        return false;
    }

    @Override
    public void openForum() {
        if(getSDKPlugin()!=null){
            getSDKPlugin().openForum();
        }
    }

    @Override
    public void track(String eventName, Map<String, Object> params) {
        // The two trackers run as separate io tasks, so neither waits for the other. Each resolves
        // its plugin on the worker thread, so the first track call can trigger the config load
        // there. The same params map goes to both without copying.
        ThreadPoolUtils.io().execute(new Runnable() {
            @Override
            public void run() {
                if(getSDKPlugin()!=null){
                    getSDKPlugin().track(eventName, params);
                }
            }
        });

        ThreadPoolUtils.io().execute(new Runnable() {
            @Override
            public void run() {
                if(getiStatistics()!=null){
                    getiStatistics().track(eventName, params);
                }
            }
        });
    }

    //插入 context
    public void setApplication(Context application){
        // A null context is ignored and leaves AppGlobals unchanged.
        if(application==null){
            return;
        }
        // Only the first context recorded is kept; later calls do not replace it.
        if(AppGlobals.getContext()==null){
            AppGlobals.setContext(application);
        }
        // An Application is stored directly, an Activity supplies its Application, and any other
        // Context type sets only the context, not the application.
        if (application instanceof Application){
            if(AppGlobals.getApplication()==null){
                AppGlobals.init((Application) application);
            }
        }
        else if (application instanceof Activity){
            if(AppGlobals.getApplication()==null){
                AppGlobals.init(((Activity)application).getApplication());
            }
        }
    }

}
