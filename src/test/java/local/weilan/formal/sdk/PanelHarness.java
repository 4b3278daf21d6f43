package local.weilan.formal.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** The panel in an Activity, against the stand-in server on a free port; views found by their text. */
public abstract class PanelHarness {
    GameServer server;
    Activity activity;
    AccountPanel panel;
    final List<JSONObject> events = new ArrayList<>();

    @Before
    public void open() throws Exception {
        server = GameServer.start(0);
        PanelBase.ballHiddenForLaunch = false;
        PanelBase.hostAccent = null;
        PanelBase.webBase = "/sdk";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = newPanel();
    }

    /** A panel as the host makes one (a new one stands for the next launch of the app). */
    AccountPanel newPanel() throws Exception {
        return new AccountPanel(activity, server.origin(), json -> {
            try {
                events.add(new JSONObject(json));
            } catch (JSONException exception) {
                throw new AssertionError(exception);
            }
        });
    }

    @After
    public void close() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (worker replies arrive through it), at most 10 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A player registered earlier, through the panel's own client. */
    void account(String name, String password) throws Exception {
        new PlayerAuth(activity, server.origin()).submit(true, name, password, server.invitation, "", "");
    }

    /** Opens the account centre, signs in through the login form and waits for the host event. */
    void signIn(String name, String password) {
        panel.command("openAccount");
        typeIn("账号", name);
        typeIn("密码", password);
        tap("登录");
        until("sign-in", () -> last("formal_authenticated") != null);
    }

    /** Opens the login form for the account and fails its password three times, which brings captcha control. */
    void wrongPasswords(String name) {
        panel.command("openAccount");
        typeIn("账号", name);
        for (int attempt = 0; attempt < 3; attempt++) {
            typeIn("密码", "wrong" + attempt);
            tap("登录");
            until("answer", () -> !panel.submitting);
        }
    }

    JSONObject last(String type) {
        for (int index = events.size() - 1; index >= 0; index--) {
            if (type.equals(events.get(index).optString("type"))) {
                return events.get(index);
            }
        }
        return null;
    }

    View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** The shown view whose text (or content description) is exactly this, in the latest dialog. */
    View find(String text) {
        return find(screen(), text);
    }

    public static View find(View root, String text) {
        if (root.isShown() && (text.equals(String.valueOf(root.getContentDescription()))
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) root).getChildCount(); index++) {
                View found = find(((ViewGroup) root).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the view, then clicks it as a tap would. */
    void tap(String text) {
        until("\"" + text + "\"", () -> find(text) != null && find(text).isEnabled());
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the nearest clickable parent of the text (grid tiles, rows). */
    void tapRow(String text) {
        until("\"" + text + "\"", () -> find(text) != null);
        View view = find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The input in the form row labelled so. */
    EditText field(String label) {
        until("field " + label, () -> find(label) != null);
        ViewGroup row = (ViewGroup) find(label).getParent();
        EditText input = (EditText) row.getChildAt(1);
        assertNotNull(input);
        return input;
    }

    void typeIn(String label, String value) {
        field(label).setText(value);
    }

    /** The first view of this type under root. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) root).getChildCount(); index++) {
                T found = first(((ViewGroup) root).getChildAt(index), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The player's wallet as the server keeps it. */
    long balance() throws Exception {
        return new PlayerAuth(activity, server.origin()).payment(panel.ticket, "wallet", null).getLong("balance");
    }

    /** Waits until a view shows this text. */
    void shows(String text) {
        until("\"" + text + "\"", () -> find(text) != null);
    }
}
