/*
 * Drives XhSdkPluginLogic and its helpers directly on a plain Application. Sign-in and logout
 * toggle an ImageView added to the game window's decor view. FailedOrderManagement rechecks a
 * stored order and drops it after its third failed check. The init and login view models turn
 * repeated empty answers into one failure callback, and DialogController builds dialogs on the
 * current game activity. Much of this work is posted to the main looper, so tests idle it before
 * asserting, and listeners are recorded through dynamic proxies.
 */
package com.xh.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.xh.channel.bean.LoginBean;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.dialog.PopupDialog;
import com.xh.sdk.init.InitViewMode;
import com.xh.sdk.oauth.QuickPhoneLoginViewModel;
import com.xh.sdk.openapi.XhSdkPluginLogic;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.ui.login.SilentAuthTokenLoginViewModel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 19, the com.xh.sdk plugin, where it runs without a hidden value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkPluginTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // @Config swaps in a plain Application, which does not start the SDK itself, so AppGlobals
        // is initialised by hand.
        AppGlobals.init(app);
    }

    @Test
    public void signingInShowsTheBallOnTheGameWindowAndLoggingOutHidesIt() {
        XhSdkPluginLogic plugin = new XhSdkPluginLogic();
        // The application and activity callbacks run before login so that the plugin knows the
        // game activity the ball belongs to.
        plugin.onApplicationCreate(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(game, null);
        boolean[] loggedOut = {false};
        plugin.setLogoutListener(new ILogoutListener() {
            @Override
            public void onLogoutSuccess() {
                loggedOut[0] = true;
            }

            @Override
            public void onLogoutFailed(String msg) {
            }
        });

        LoginBean signedIn = new LoginBean();
        signedIn.code = 200;
        signedIn.data = new LoginBean.DataBean();
        signedIn.data.access_token = "token-1";
        // Code 200 with an access token is a successful answer; handing it straight to
        // handleLoginSuccess needs no network.
        SDKManager.getInstance().handleLoginSuccess(signedIn);
        // The ball appears only after the main looper has run the posted work, hence the idle
        // before the lookup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(SDKManager.getInstance().isLogin());
        View ball = ballOn(game);
        assertNotNull(ball);
        assertEquals(View.VISIBLE, ball.getVisibility());

        plugin.logout(game);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.GONE, ball.getVisibility());
        assertFalse(SDKManager.getInstance().isLogin());
        assertTrue(loggedOut[0]);
        // onDestroy detaches the ball, so the decor view no longer holds an ImageView.
        plugin.onDestroy(game);
        assertEquals(null, ballOn(game));
    }

    @Test
    public void aFailedOrderIsCheckedAgainUntilItsThirdFailureThenDropped() throws InterruptedException {
        FailedOrderManagement store = FailedOrderManagement.getInstance();
        OrderBean order = new OrderBean();
        order.data = new OrderBean.DataBean();
        order.data.my_order_no = "20261216001";
        // The order is kept under orderTarget followed by its order number; stored() parses the
        // JSON saved under that key.
        String key = FailedOrderManagement.orderTarget + order.data.my_order_no;

        store.addErroOrder(order);
        order.data.count = 2;
        store.addErroOrder(order);
        // The second add, with count set to 2, leaves the stored count at 0, so re-adding an order
        // already kept does not carry its count in.
        assertEquals(0, stored(key).data.count);

        // the order server cannot be reached here: each check counts as a failure
        for (int failures = 1; failures <= 3; failures++) {
            // Each check fails and raises the stored count by one; the inner loop waits up to 250
            // × 20 ms = 5 s, idling the main looper each time so the callback can run.
            store.checkOrder();
            for (int i = 0; i < 250 && stored(key).data.count < failures; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(failures, stored(key).data.count);
        }
        // With three failures recorded, a fourth check removes the key instead of counting again.
        store.checkOrder();
        assertFalse(SpUtils.getAll().containsKey(key));
    }

    @Test
    public void answersWithoutDataEndInAFailureReport() {
        List<String> calls = new ArrayList<>();
        SDKManager sdk = SDKManager.getInstance();
        // The proxies log method names in call order, so the final list shows which callbacks ran
        // and how often.
        sdk.setiInitListener(recorder(IInitListener.class, calls));
        sdk.setPayListener(recorder(IPayListener.class, calls));
        InitBean refused = new InitBean();
        refused.code = 500;
        InitViewMode init = new InitViewMode();
        for (int answer = 0; answer < 4; answer++) { // the first answer and its three retries
            // Code 500 carries no data; only after the retries are used up does a single
            // onInitFailed reach the listener.
            init.onSuccess(refused);
        }
        ShadowLooper.idleMainLooper();
        CheckOrderBean checked = new CheckOrderBean();
        checked.code = 200;
        checked.msg = "ok";
        // A 200 check answer paired with an OrderBean that has no data still ends in onFailed.
        sdk.handlePayCallBack(checked, new OrderBean());
        assertEquals(List.of("onInitFailed", "onFailed"), calls);
    }

    @Test
    public void emptyLoginAnswersEndInAFailureOnceTheRetriesAreUsedUp() {
        List<Integer> posted = new ArrayList<>();
        Object receiver = new Object() {
            @BusReceiver
            public void on(LoginBean answer) {
                posted.add(answer.code);
            }
        };
        Bus.getDefault().register(receiver);
        // Clearing after registration leaves the list holding only posts made during this test.
        posted.clear();
        List<String> calls = new ArrayList<>();
        SDKManager.getInstance().setLoginListener(recorder(ILoginListener.class, calls));
        QuickPhoneLoginViewModel quick = new QuickPhoneLoginViewModel();
        SilentAuthTokenLoginViewModel silent = new SilentAuthTokenLoginViewModel();
        for (int answer = 0; answer < 3; answer++) { // the first answer and its two retries
            // Across both models, the expected outcome is one bus post with code -1 and one
            // onLoginFailed call.
            quick.onSuccess(null);
            silent.onSuccess(null);
        }
        Bus.getDefault().unregister(receiver);
        assertEquals(List.of(-1), posted);
        assertEquals(List.of("onLoginFailed"), calls);
    }

    @Test
    public void dialogsAreBuiltOnTheCurrentGameActivityWithTheirParams() {
        SDKManager sdk = SDKManager.getInstance();
        // handleLoginDialog reads the popup from loginBean, so a LoginBean with an empty popup is
        // set up by hand.
        sdk.loginBean = new LoginBean();
        sdk.loginBean.data = new LoginBean.DataBean();
        sdk.loginBean.data.popup = new LoginBean.DataBean.PopupBean();
        Activity game = null;
        for (int login = 0; login < 2; login++) { // the game activity is replaced between the two logins
            game = Robolectric.buildActivity(Activity.class).setup().get();
            sdk.setGameActivity(game);
            sdk.handleLoginDialog();
            ShadowLooper.idleMainLooper();
            // Each pass must find the dialog hosted by the activity set just before, not by the
            // one from the earlier pass.
            assertEquals(game, DialogController.getInstance().getCurDialog(game).getHostActivity());
        }
        Map<String, Object> params = Map.of("order", "20261216002");
        // The params map given to startDialog must come back equal through the dialog's getDatas.
        DialogController.getInstance().startDialog(game, PopupDialog.class, params);
        assertEquals(params, DialogController.getInstance().getCurDialog(game).getDatas());
    }

    /**
     * Builds a listener for any interface that records each called method's name and does nothing
     * else.
     */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }

    private static OrderBean stored(String key) {
        return new Gson().fromJson((String) SpUtils.getValue(key, ""), OrderBean.class);
    }

    /**
     * The ball is taken to be the first ImageView directly under the decor view; null means it is
     * not attached.
     */
    private static View ballOn(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }
}
