/*
 * Routes each host lifecycle callback and SDK call either to the channel hooks a subclass
 * implements or to the plugin returned by IPluginFactory.getXHYSDKPlugin(). The choice between
 * them rests on the login and play flags of SDKManager's Device. Most lifecycle methods run the
 * channel hook first, then forward to that plugin inside a try that drops any exception. Init,
 * payment orders and role reports go to view models whose loadDatas() runs the request. Init and
 * order results come back as Bus events to the @BusReceiver methods on the main thread, so this
 * object must be registered on the default Bus before they arrive. SDKManager holds the shared
 * state read across calls: game activity, listeners, init result, order and role.
 */
package com.xh.channel.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.ChannelOrderBean;
import com.xh.channel.bean.Device;
import com.xh.channel.bean.InitBean;
import com.xh.channel.constants.ChannelBusAction;
import com.xh.channel.constants.SDKConstants;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.channel.model.ChannelDeviceLogViewModel;
import com.xh.channel.model.ChannelLoginViewModel;
import com.xh.channel.model.ChannelPayViewModel;
import com.xh.channel.model.CommitRoleInfoViewModel;
import com.xh.channel.model.InitViewModel;
import com.xh.channel.tools.ReportOnlineDurationUtil;
import com.xh.libcommon.base.IPluginLogic;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.sdk.ui.ball.XHYBallEv;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.IPluginFactory;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.database.DatabaseUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply only the channel side through the abstract hooks at the end; all routing
 * between channel and plugin lives here.
 */
public abstract class BasePluginLogic implements IPluginLogic {

    @Override
    public void onApplicationCreate(Application application) {
        // A null application returns before the database, online-duration tracking and Bus
        // registration happen, so init and pay results then reach this object only if onCreate
        // registers it.
        if (application == null) return;
        // 初始化本地数据库
        DatabaseUtils.initHelper(application, SDKConstants.USER_DATA_BASE);
        // 在线时长：监听前后台切换
        ReportOnlineDurationUtil.getInstance().init(application);
        // 渠道oncreate
        onChannelApplicationCreate(application);
        // The plugin may be null here; calling it would then throw a NullPointerException, which
        // this catch absorbs, and the channel hook above has already run either way.
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onApplicationCreate(application);
        } catch (Exception e) {
        }
        // Registration lets onChannelInit and onChannelPay receive the InitBean and
        // ChannelOrderBean events.
        Bus.getDefault().register(this);
    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onAttachBaseContext(application, base);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate(Application application) {
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onTerminate(application);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // onCreate, onStart, onRestart and onResume each store the current activity; the Bus
        // receivers and onChannelInit read it back through getGameActivity because events carry no
        // context.
        if (context instanceof Activity) {
            SDKManager.getInstance().setGameActivity((Activity) context);
        }
        // The channel hook runs outside the try, so an exception from it propagates to the caller
        // and the plugin call below is skipped.
        onChannelCreate(context, savedInstanceState);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onCreate(context, savedInstanceState);
        } catch (Exception e) {
        }
        // Registers on the Bus again; onDestroy is where this object is removed from the Bus.
        Bus.getDefault().register(this);
    }

    @Override
    public void onStart(Context context) {
        if (context instanceof Activity) {
            SDKManager.getInstance().setGameActivity((Activity) context);
        }
        onChannelStart(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onStart(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestart(Context context) {
        if (context instanceof Activity) {
            SDKManager.getInstance().setGameActivity((Activity) context);
        }
        onChannelRestart(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onRestart(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume(Context context) {
        if (context instanceof Activity) {
            SDKManager.getInstance().setGameActivity((Activity) context);
        }
        onChannelResume(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onResume(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause(Context context) {
        onChannelPause(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onPause(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop(Context context) {
        onChannelStop(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onStop(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy(Context context) {
        onChannelDestroy(context);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onDestroy(context);
        } catch (Exception e) {
        }
        // Unregistering has its own try, after the plugin call, so a failure here cannot hide an
        // earlier step.
        try {
            Bus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        onChannelNewIntent(context, intent);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onNewIntent(context, intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        onChannelSaveInstanceState(context, outState);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onSaveInstanceState(context, outState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        onChannelConfigurationChanged(context, newConfig);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onConfigurationChanged(context, newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        onChannelActivityResult(context, requestCode, resultCode, data);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onActivityResult(context, requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onChannelRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            IPluginFactory.getInstance().getXHYSDKPlugin().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
        }
    }

    @Override
    public void init(Context context, IInitListener iInitListener) {
        // The listener is saved first because onChannelInit reads it from SDKManager when the
        // result event arrives, not from this call.
        SDKManager.getInstance().setiInitListener(iInitListener);
        //1.初始化
        InitViewModel mInitViewModel = new InitViewModel();
        mInitViewModel.setContext(context);
        // The init result is not returned here; it comes back as an InitBean on the Bus and is
        // handled by onChannelInit.
        mInitViewModel.loadDatas();
    }

    /**
     * 初始化回调
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onChannelInit(InitBean initBean) {
        // Bus delivery is by parameter type, so the action check drops InitBean events posted for
        // any other action.
        if (initBean == null || initBean.getChannelBusAction() != ChannelBusAction.CHANNEL_INIT)
            return;
        //设备埋点
        ChannelDeviceLogViewModel channelDeviceLogViewModel = new ChannelDeviceLogViewModel();
        // The device log is sent for every init result, success or failure, before the code is
        // checked.
        channelDeviceLogViewModel.setContext(SDKManager.getInstance().getGameActivity());
        channelDeviceLogViewModel.loadDatas();
        // On failure the InitBean is not stored and the game's listener gets the server message;
        // neither the plugin nor the channel is initialized.
        if (initBean.getCode() != SDKConstants.Codes.success) {
            LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + initBean.getMsg());
            if (SDKManager.getInstance().getiInitListener() != null) {
                SDKManager.getInstance().getiInitListener().onInitFailed(initBean.getMsg());
            }
            return;
        }
        SDKManager.getInstance().setInitBean(initBean);
        IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
        if (iStatistics != null) iStatistics.init(SDKManager.getInstance().getGameActivity());
        Device device = SDKManager.getInstance().getDevice();
        // With Device.login set and a plugin present, the plugin's init replaces the channel's and
        // initChannel never runs. With no plugin, control falls through to channel init.
        if (device != null && device.login) {
            SpUtils.putValue(SDKConstants.token, "");
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().init(SDKManager.getInstance().getGameActivity(), SDKManager.getInstance().getiInitListener());
                return;
            }
        }
        try {
            // 清空token后走渠道初始化
            SpUtils.putValue(SDKConstants.token, "");
            // Hides the floating ball before the channel is initialized.
            Bus.getDefault().post(XHYBallEv.getHide());
            initChannel(SDKManager.getInstance().getGameActivity(), SDKManager.getInstance().getiInitListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Context context) {
        LogUtil.openLog(getClass().getName() + StringFog.decrypt(new byte[]{}, new byte[]{}));
        try {
            if (context instanceof Activity) {
                SDKManager.getInstance().setGameActivity((Activity) context);
            }
            // The cases are: no Device or login false → loginChannel; login true with a plugin →
            // plugin login; login true with no plugin → loginChannel. Any exception in these steps
            // also ends in loginChannel.
            Device device = SDKManager.getInstance().getDevice();
            if (device == null || !device.login) {
                loginChannel(context);
                return;
            }
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().login(context);
                return;
            }
            loginChannel(context);
        } catch (Exception e) {
            LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + e.toString());
            loginChannel(context);
        }
    }

    @Override
    public void silentAuth() {

    }

    /**
     * Synchronized on this object, so concurrent callers set up their login view models one at a
     * time. The request result goes to callBack, not to a Bus receiver.
     */
    public synchronized void xhLogin(CallBack callBack, HashMap<String, String> channelParam) {
        //登录接口处理
        ChannelLoginViewModel channelLoginViewModel = new ChannelLoginViewModel();
        channelLoginViewModel.setCallBack(callBack);
        channelLoginViewModel.setChannelParam(channelParam);
        channelLoginViewModel.loadDatas();
    }

    @Override
    public void logout(Context context) {
        try {
            // The login flag is cleared before choosing a branch, so it is false even if the
            // logout below throws.
            SDKManager.getInstance().setLogin(false);
            Device device = SDKManager.getInstance().getDevice();
            if (device == null || !device.login) {
                logoutChannel(context, SDKManager.getInstance().getLogoutListener());
                return;
            }
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().logout(context);
                return;
            }
            logoutChannel(context, SDKManager.getInstance().getLogoutListener());

        } catch (Exception e) {
            LogUtil.e(e.toString());
            logoutChannel(context, SDKManager.getInstance().getLogoutListener());
        }
    }

    @Override
    public void pay(Context context, OrderInfo orderInfo, RoleInfo roleInfo) {
        Device device = SDKManager.getInstance().getDevice();
        // The XHY plugin pays directly only when a Device exists, its play flag is set and a
        // plugin is present. Otherwise an order is placed first and the result arrives in
        // onChannelPay.
        if (device == null || !device.play || IPluginFactory.getInstance().getXHYSDKPlugin() == null) {
            // The pay view model receives no order, so the order is stashed in SDKManager, where
            // onChannelPay later reads it again.
            SDKManager.getInstance().setOrderInfo(orderInfo);
            //下单支付
            ChannelPayViewModel channelPayViewModel = new ChannelPayViewModel();
            channelPayViewModel.setContext(context);
            channelPayViewModel.loadDatas();
            return;
        }
        IPluginFactory.getInstance().getXHYSDKPlugin().pay(context, orderInfo, roleInfo);
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onChannelPay(ChannelOrderBean channelOrderBean) {
        if (channelOrderBean == null) return;
        // The order result's play flag sends payment to the plugin, using the order stored by pay
        // and the role stored by the role methods. Otherwise the channel pays with the returned
        // payDatas string.
        if (channelOrderBean.play) {
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().pay(SDKManager.getInstance().getGameActivity(), SDKManager.getInstance().getOrderInfo(), SDKManager.getInstance().getRoleInfo());
            }
            return;
        }
        payChannel(SDKManager.getInstance().getGameActivity(), channelOrderBean.getChannelPayDatas());
    }

    @Override
    public void enterGame(Activity activity, RoleInfo roleInfo) {
        try {
            // The steps run in order: tell the plugin, save the role for later payment, report the
            // enterGame action, then run the channel hook. An exception at any step skips the rest
            // and is only logged.
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().enterGame(activity, roleInfo);
            }
            SDKManager.getInstance().setRoleInfo(roleInfo);
            commitRoleInfo(roleInfo, SDKConstants.RoleAction.enterGame);
            channeEnterGame(activity, roleInfo);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        try {
            // Same order as enterGame: plugin first, then save the role and report the roleCreate
            // action, then the channel hook.
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().createNewRole(activity, roleInfo);
            }
            SDKManager.getInstance().setRoleInfo(roleInfo);
            commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleCreate);
            channeCreateNewRole(activity, roleInfo);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        try {
            // Same order as enterGame, reporting the roleUplevel action.
            if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
                IPluginFactory.getInstance().getXHYSDKPlugin().roleLevelUp(activity, roleInfo);
            }
            SDKManager.getInstance().setRoleInfo(roleInfo);
            commitRoleInfo(roleInfo, SDKConstants.RoleAction.roleUplevel);
            channeRoleLevelUp(activity, roleInfo);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void exitGame() {
        // Exit goes only to the channel; the plugin is not told.
        exitChannelGame();
    }

    @Override
    public String getPid() {
        return ChannelConfig.getXhPid();
    }

    @Override
    public String getGid() {
        return ChannelConfig.getXhGid();
    }

    @Override
    public void setLoginListener(ILoginListener iLoginListener) {
        // Each listener setter gives the listener to both the plugin and SDKManager, so whichever
        // side handles the later call can reach it.
        if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
            IPluginFactory.getInstance().getXHYSDKPlugin().setLoginListener(iLoginListener);
        }
        SDKManager.getInstance().setLoginListener(iLoginListener);
    }

    @Override
    public void setLogoutListener(ILogoutListener iLogoutListener) {
        if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
            IPluginFactory.getInstance().getXHYSDKPlugin().setLogoutListener(iLogoutListener);
        }
        SDKManager.getInstance().setLogoutListener(iLogoutListener);
    }

    @Override
    public void setPayListener(IPayListener iPayListener) {
        if (IPluginFactory.getInstance().getXHYSDKPlugin() != null) {
            IPluginFactory.getInstance().getXHYSDKPlugin().setPayListener(iPayListener);
        }
        SDKManager.getInstance().setPayListener(iPayListener);
    }

    @Override
    public void setExitListener(IExitListener iExitListener) {
        // The exit listener is kept only in SDKManager, matching exitGame, which uses only the
        // channel.
        SDKManager.getInstance().setiExitListener(iExitListener);
    }

    public void commitRoleInfo(RoleInfo roleInfo, String roleAction) {
        // A null role skips the report, but the calling role method has already stored null in
        // SDKManager and still runs its channel hook.
        if (roleInfo == null || roleAction == null) return;
        CommitRoleInfoViewModel commitRoleInfoViewModel = new CommitRoleInfoViewModel();
        commitRoleInfoViewModel.setRoleInfo(roleInfo);
        commitRoleInfoViewModel.setRoleAction(roleAction);
        commitRoleInfoViewModel.loadDatas();
    }

    @Override
    public void track(String eventName, Map<String, Object> params) {

    }

    @Override
    public String getOAID() {
        return "";
    }

    /**
     * Share, review and forum report disabled and their open methods do nothing unless a subclass
     * overrides them.
     */
    @Override
    public boolean shareEnable() {
        return false;
    }

    @Override
    public void share() {

    }

    @Override
    public boolean ReviewEnable() {
        return false;
    }

    @Override
    public void openReview() {

    }

    @Override
    public boolean forumEnable() {
        return false;
    }

    @Override
    public void openForum() {

    }

    /**
     * 渠道自定义的初始化
     */
    public abstract void initChannel(Context context, IInitListener iInitListener);

    //****************      渠道需要初始化执行的方法     ********************//
    public abstract void onChannelApplicationCreate(Application application);

    /**
     * Each lifecycle hook below is called by the matching method above, before the plugin call and
     * outside its try.
     */
    public abstract void onChannelCreate(Context context, Bundle savedInstanceState);

    public abstract void onChannelStart(Context context);

    public abstract void onChannelRestart(Context context);

    public abstract void onChannelResume(Context context);

    public abstract void onChannelPause(Context context);

    public abstract void onChannelStop(Context context);

    public abstract void onChannelDestroy(Context context);

    public abstract void onChannelNewIntent(Context context, Intent intent);

    public abstract void onChannelSaveInstanceState(Context context, Bundle outState);

    public abstract void onChannelConfigurationChanged(Context context, Configuration newConfig);

    public abstract void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data);

    /**
     * Called before the plugin's permission result, with the same arguments passed through.
     */
    public abstract void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Reached from login when the plugin path does not apply, and also after any exception there,
     * including one thrown by the plugin's login.
     */
    public abstract void loginChannel(Context context);

    /**
     * Receives the logout listener held in SDKManager, the one stored by setLogoutListener.
     */
    public abstract void logoutChannel(Context context, ILogoutListener iLogoutListener);

    /**
     * 下单完成后，调用此方法 继续渠道支付
     */
    public abstract void payChannel(Context context, String payDatas);

    /**
     * The channe hooks run last in the role methods, after the role is saved and reported, and
     * only if those steps did not throw.
     */
    public abstract void channeEnterGame(Activity activity, RoleInfo roleInfo);

    public abstract void channeCreateNewRole(Activity activity, RoleInfo roleInfo);

    public abstract void channeRoleLevelUp(Activity activity, RoleInfo roleInfo);

    /**
     * Makes up the whole of exitGame; nothing else runs on exit.
     */
    public abstract void exitChannelGame();
}
