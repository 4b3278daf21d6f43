package local.sanguo.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.xh.libcommon.listener.IInitListener;

import local.weilan.formal.sdk.AccountPanel;

import net.dorteria.sh.MainActivity;
import net.dorteria.sh.version.Global;

import org.json.JSONException;
import org.json.JSONObject;

/** The start: joins the game shell (MainActivity, PlatformScript, XhImp) to the update code and the account panel. */
public final class NativeHost {
    private static final LoginFeedback feedback = new LoginFeedback();
    private static AccountPanel panel;
    private static ClientUpdate update;
    /** The panel's login response (formal_authenticated), null while signed out. */
    private static String session;

    private NativeHost() {}

    /** Answers on the next main-loop turn, after MainActivity.onCreate has set Global.main. */
    public static void init(Context context, IInitListener listener) {
        if (panel != null) panel.dispose();
        panel = null; session = null;
        String failure = null;
        try { panel = new AccountPanel((Activity) context, BuildConfig.ORIGIN, NativeHost::onEvent); }
        catch (Exception e) { failure = String.valueOf(e.getMessage()); }
        String reason = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reason == null) listener.onInitSuccess(); else listener.onInitFailed(reason);
        });
    }

    public static void login(Context context) {
        if (session == null) { command("openAccount"); return; }
        session = null;
        command("gameLoginFailed");
    }

    public static void logout(Context context) { command("logout"); }

    public static void logoutCurrent() { command("logout"); }

    /** Checks for updates, then loads the game page; the page calls jsReady when it is up. */
    public static void start(MainActivity activity) {
        if (update != null) update.close();
        activity.isMapOk = false;
        WebView game = activity.webView;
        update = new ClientUpdate(activity, game, () -> game.loadUrl(BuildConfig.ORIGIN));
        update.check();
    }

    /** Hands the session to the game page once the page is ready and the player is signed in. */
    public static void enter(MainActivity activity) {
        if (!activity.isMapOk) return;
        if (update != null) update.bar.done();
        if (session == null) return;
        activity.webView.evaluateJavascript("window.PlatformJava.login(" + session + ")", null);
        feedback.show(activity);
    }

    public static void pay(String payParam) {
        try {
            JSONObject item = new JSONObject(payParam);
            if (panel != null) panel.openPayment(item.optInt("chargeId", item.optInt("productId", 0)));
        } catch (JSONException e) {
            Log.e("pay error", e.getMessage());
        }
    }

    public static void entered(String roleInfo) { command("showFloatingBall"); }

    private static void command(String type) { if (panel != null) panel.command(type); }

    /** The panel's events, on the main thread; after a logout the panel opens the login itself. */
    private static void onEvent(String json) {
        try {
            JSONObject event = new JSONObject(json);
            String type = event.getString("type");
            if ("formal_authenticated".equals(type)) {
                session = event.getString("session");
                enter(Global.main);
            } else if ("logged_out".equals(type)) {
                session = null;
                Global.main.isMapOk = false;
                Global.main.webView.reload();
            }
        } catch (JSONException e) {
            Log.e("NativeHost", e.getMessage());
        }
    }
}
