package com.xh.channel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xh.channel.SDKManager;
import com.xh.channel.bean.ChannelOrderBean;
import com.xh.channel.bean.InitBean;
import com.xh.channel.bean.LoginBean;
import com.xh.channel.model.ChannelLoginViewModel;
import com.xh.channel.model.InitViewModel;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePluginLogicTest {

    /** A channel adapter as channel plugins write one: notes what BasePluginLogic hands on to it. */
    static class Adapter extends BasePluginLogic {
        final List<String> calls = new ArrayList<>();

        @Override public void initChannel(Context context, IInitListener iInitListener) { calls.add("init"); }
        @Override public void loginChannel(Context context) { calls.add("login"); }
        @Override public void logoutChannel(Context context, ILogoutListener iLogoutListener) { calls.add("logout"); }
        @Override public void payChannel(Context context, String payDatas) { calls.add("pay " + payDatas); }
        @Override public void exitChannelGame() { calls.add("exit"); }
        @Override public void onChannelApplicationCreate(Application application) {}
        @Override public void onChannelCreate(Context context, Bundle savedInstanceState) {}
        @Override public void onChannelStart(Context context) {}
        @Override public void onChannelRestart(Context context) {}
        @Override public void onChannelResume(Context context) {}
        @Override public void onChannelPause(Context context) {}
        @Override public void onChannelStop(Context context) {}
        @Override public void onChannelDestroy(Context context) {}
        @Override public void onChannelNewIntent(Context context, Intent intent) {}
        @Override public void onChannelSaveInstanceState(Context context, Bundle outState) {}
        @Override public void onChannelConfigurationChanged(Context context, Configuration newConfig) {}
        @Override public void onChannelActivityResult(Context context, int requestCode, int resultCode, Intent data) {}
        @Override public void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
        @Override public void channeEnterGame(Activity activity, RoleInfo roleInfo) {}
        @Override public void channeCreateNewRole(Activity activity, RoleInfo roleInfo) {}
        @Override public void channeRoleLevelUp(Activity activity, RoleInfo roleInfo) {}
    }

    @Test
    public void initLoginPayLogoutAndExitReachTheChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter();
        adapter.onApplicationCreate(activity.getApplication());
        adapter.onCreate(activity, null);
        List<String> failures = new ArrayList<>();
        adapter.init(activity, new IInitListener() {
            @Override public void onInitSuccess() {}
            @Override public void onInitFailed(String msg) { failures.add(msg); }
        });
        // The server's answers as InitViewModel hands them on (its address is hidden).
        InitBean refused = new InitBean();
        refused.code = 403;
        refused.msg = "closed";
        new InitViewModel().onSuccess(refused);
        InitBean granted = new InitBean();
        granted.code = 200;
        new InitViewModel().onSuccess(granted);
        adapter.login(activity);
        ChannelOrderBean order = new ChannelOrderBean();
        order.setChannelPayDatas("{\"order\":7}");
        Bus.getDefault().post(order);
        adapter.logout(activity);
        adapter.exitGame();
        adapter.onDestroy(activity);
        Bus.getDefault().post(order);
        assertEquals(List.of("closed"), failures);
        assertEquals(List.of("init", "login", "pay {\"order\":7}", "logout", "exit"), adapter.calls);
    }

    @Test
    public void aRefusedFailedOrUnreadableChannelLoginReachesTheGameAsAFailure() {
        Adapter adapter = new Adapter();
        List<String> failures = new ArrayList<>();
        adapter.setLoginListener(new ILoginListener() {
            @Override public void onLoginSuccess(UserInfo userInfo) { failures.add("success"); }
            @Override public void onLoginFailed(String msg) { failures.add(msg); }
            @Override public void onLoginCancel() {}
        });
        LoginBean refused = new LoginBean();
        refused.code = 401;
        refused.msg = "banned";
        new ChannelLoginViewModel().onSuccess(refused);
        SDKManager.getInstance().handleLoginSuccess(refused);
        LoginBean unreadable = new LoginBean();
        unreadable.code = 200;
        unreadable.data = new LoginBean.DataBean();
        unreadable.data.access_token = "token-2";
        SDKManager.getInstance().handleLoginSuccess(unreadable);
        ChannelLoginViewModel offline = new ChannelLoginViewModel();
        offline.setCallBack(new CallBack<LoginBean>() {
            @Override public void onSuccess(LoginBean response) {}
            @Override public void onError(String error) { failures.add("callback " + error); }
        });
        offline.onError("offline");
        assertFalse(SDKManager.getInstance().isLogin());
        assertEquals(List.of("banned", "banned", "", "offline", "callback offline"), failures);
    }

    @Test
    public void aRecreatedGameScreenStillReceivesThePayOrder() {
        Adapter adapter = new Adapter();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.onApplicationCreate(first.getApplication());
        adapter.onCreate(first, null);
        adapter.onDestroy(first);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.onCreate(second, null);
        ChannelOrderBean order = new ChannelOrderBean();
        order.setChannelPayDatas("{\"order\":8}");
        Bus.getDefault().post(order);
        adapter.onDestroy(second);
        assertTrue(adapter.calls.contains("pay {\"order\":8}"));
    }

    @Test
    public void withThePluginLoginFlagButNoPluginTheChannelLogsInAndOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter();
        InitBean pluginLogin = new InitBean();
        pluginLogin.code = 200;
        pluginLogin.data = new InitBean.DataBean();
        pluginLogin.data.common = new InitBean.DataBean.CommonBean();
        pluginLogin.data.common.device = EncryptUtils.encodeString("{\"login\":true}", ChannelConfig.getXhGameKey());
        SDKManager.getInstance().setInitBean(pluginLogin);
        adapter.login(activity);
        adapter.logout(activity);
        SDKManager.getInstance().setInitBean(null);
        assertEquals(List.of("login", "logout"), adapter.calls);
    }
}
