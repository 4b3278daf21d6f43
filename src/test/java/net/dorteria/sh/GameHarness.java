/*
 * Base class for the app tests. Before each test it starts GameServer on a free port and installs
 * a default ProxySelector that sends requests for BuildConfig.ORIGIN's authority to that server as
 * an HTTP proxy, while all other requests go direct. After each test it tears down the activity,
 * restores the saved selector and stops the server. Subclasses call start() to launch
 * MainActivity, then use find, tap and signIn, which look only at the latest dialog that is still
 * showing.
 */
package net.dorteria.sh;

import static local.weilan.formal.sdk.PanelHarness.until;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import local.sanguo.client.BuildConfig;
import local.weilan.formal.sdk.PanelHarness;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** MainActivity as Robolectric starts it; requests to BuildConfig.ORIGIN reach the stand-in server on a free port. */
abstract class GameHarness {
    GameServer server;
    ProxySelector system;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void route() throws IOException {
        // Port 0 lets the system pick any free port; server.port() reports the one that was bound.
        server = GameServer.start(0);
        // The selector is JVM-wide, so the old one is kept for stop() to restore. Without that,
        // later tests in the same JVM would route through a stopped server.
        system = ProxySelector.getDefault();
        // Authority is host plus any port, so "example:8080" matches only that port and not port
        // 80.
        String origin = URI.create(BuildConfig.ORIGIN).getAuthority();
        Proxy standin = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // A URI whose authority equals the origin's goes to the local server. Anything
                // else, including a URI with no authority, gets NO_PROXY.
                return List.of(origin.equals(uri.getAuthority()) ? standin : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException exception) {
            }
        });
    }

    @After
    public void stop() {
        // controller is null if the test never called start(). Otherwise the activity goes through
        // pause, stop and destroy before the server is stopped.
        if (controller != null) controller.pause().stop().destroy();
        ProxySelector.setDefault(system);
        server.stop();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** The view of this class that the app put over the game (boot bar, login notice, floating ball). */
    View over(String type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are checked, matched by simple class name such
        // as "BootBar"; the first match is returned.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i).getClass().getSimpleName().equals(type)) return content.getChildAt(i);
        return null;
    }

    String loaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** The shown view with exactly this text (or content description), in the latest dialog. */
    View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is dismissed, which is why
        // callers poll with until.
        return dialog == null || !dialog.isShowing() ? null : PanelHarness.find(dialog.getWindow().getDecorView(), text);
    }

    void tap(String text) {
        // Waits for the view to exist and clicks it. It then runs the pending main-looper tasks so
        // the click's effects are in place before the next step.
        until("\"" + text + "\"", () -> find(text) != null);
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the player at the stand-in server, then signs in through the login form the app shows. */
    void signIn(String name, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "api/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"account\":\"" + name + "\",\"password\":\"" + password
                + "\",\"invitation\":\"" + server.invitation + "\"}").getBytes(StandardCharsets.UTF_8));
        // The player must be registered before the form is filled; any status other than 200 fails
        // the test and reports the code.
        if (c.getResponseCode() != 200) fail("register " + c.getResponseCode());
        // In the login form each label's parent holds the EditText as its second child, which the
        // next two lines rely on.
        until("the login form", () -> find("账号") != null);
        ((EditText) ((ViewGroup) find("账号").getParent()).getChildAt(1)).setText(name);
        ((EditText) ((ViewGroup) find("密码").getParent()).getChildAt(1)).setText(password);
        tap("登录");
    }
}
