/*
 * Checks MainActivity's start-up and lifecycle against GameServer: the screen flag and globals,
 * the update check driven by the server's appCode and appMode, the retry bar after a bad manifest,
 * map loading and the splash hand-off. Each test starts the activity through GameHarness, then
 * waits with until for a dialog, a loaded URL or a view laid over the game.
 */
package net.dorteria.sh;

import static local.weilan.formal.sdk.PanelHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import local.sanguo.client.BuildConfig;

import net.dorteria.sh.version.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameHarness {
    @Test
    public void startsFullScreenInitialisesAndOpensTheLogin() {
        start();
        // Masks out just the keep-screen-on bit of the window flags; other flags may be set as
        // well.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, Global.main);
        assertSame(activity.webView, activity.findViewById(R.id.webView));
        assertTrue(ShadowToast.showedToast("初始化成功！"));
        until("the login", () -> find("登录账号") != null);
    }

    @Test
    public void withNoNewerBuildTheGamePageLoadsFromTheOrigin() {
        start();
        // With the server's default fields no update prompt may appear, and the WebView must load
        // ORIGIN itself.
        until("the game page", () -> BuildConfig.ORIGIN.equals(loaded()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anOptionalUpdateOffersTheDownloadOrLater() {
        server.appCode = 2;
        start();
        until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏有更新，是否现在下载？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button must start an ACTION_VIEW intent for the server's downloadUrl
        // without loading the game. Only the negative button then lets the page load.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.downloadUrl, download.getDataString());
        assertNull(loaded());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until("the game page", () -> BuildConfig.ORIGIN.equals(loaded()));
    }

    @Test
    public void aForcedUpdateRetriesOrQuits() {
        server.appCode = 2;
        server.appMode = "forced";
        start();
        until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // In forced mode the neutral button retries the check: a new dialog instance must replace
        // the first and the game must not load. The negative button must finish the activity.
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until("the dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertNull(loaded());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until("the quit", activity::isFinishing);
    }

    @Test
    public void aBadManifestLeavesTheBarToRetry() {
        // A manifest with mode "beta" must not load the game; the boot bar must become clickable
        // instead.
        server.appMode = "beta";
        server.appCode = 2;
        start();
        until("the retry", () -> bar() != null && bar().hasOnClickListeners());
        assertNull(loaded());
        // Fixes the server before the retry, so clicking the bar must load the game page with no
        // update prompt.
        server.appMode = "optional";
        server.appCode = 1;
        bar().performClick();
        until("the game page", () -> BuildConfig.ORIGIN.equals(loaded()));
    }

    @Test
    public void aFailedMapRequestStillLoadsTheGamePage() {
        start();
        // Runs MapLoader directly on the test thread. Whatever the map request returns, the loaded
        // URL must begin with host plus the fixed game path and v=8.
        new MapLoader(activity).run();
        assertTrue(loaded(), loaded().startsWith(activity.host + "/xingheyue/game.php?v=8&gid="));
    }

    @Test
    public void lifecycleClosesTheSplashAndShowsTheGame() {
        start();
        // A plain Activity plays the splash through Global.splash. pause then resume must finish
        // it, clear the global and make the hidden WebView visible again.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        Global.splash = splash;
        activity.webView.setVisibility(View.INVISIBLE);
        controller.pause().resume();
        assertTrue(splash.isFinishing());
        assertNull(Global.splash);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // The back key goes to the SDK, whose plugin (a hidden class name) is not loaded: the game stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /**
     * The boot bar, looked up by class name among the content view's children; null before it is
     * added.
     */
    View bar() {
        return over("BootBar");
    }
}
