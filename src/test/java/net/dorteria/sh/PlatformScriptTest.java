/*
 * Calls PlatformScript's methods the way the game page would, then checks what reaches the
 * WebView. It covers the login script after sign-in and jsReady, the floating ball after entering
 * the game, the cashier and logout through the panel, and storage and the serving of kept
 * versioned resources. Evaluated JavaScript, JavaScript interfaces and the WebViewClient are read
 * through Robolectric's WebView shadow.
 */
package net.dorteria.sh;

import static local.weilan.formal.sdk.PanelHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import local.sanguo.client.BuildConfig;

import net.dorteria.sh.version.ResManager;
import net.dorteria.sh.version.VersionWebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** PlatformScript as the game page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScriptTest extends GameHarness {
    /**
     * A new instance for each test; no activity is passed to it.
     */
    final PlatformScript page = new PlatformScript();

    /**
     * The last script the app evaluated in the WebView, or null if none.
     */
    String handed() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * The order matters: the page loads and sign-in ends before jsReady is called. handed() must
     * still be null before that call, so the login script goes out only once both hold.
     */
    void signedInOnTheReadyPage() throws IOException {
        start();
        until("the game page", () -> BuildConfig.ORIGIN.equals(loaded()));
        signIn("mira", "secret7");
        until("the sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(handed());
        page.jsReady();
    }

    @Test
    public void theSessionReachesThePageOnceItIsReadyAndThePlayerSignedIn() throws IOException {
        signedInOnTheReadyPage();
        assertTrue(activity.isMapOk);
        // handed() is the assertion message, so a failure prints the script that was sent.
        assertTrue(handed(), handed().startsWith("window.PlatformJava.login({") && handed().contains("\"account\":\"mira\""));
        // A TextView must be laid over the game once the session has been handed over.
        assertNotNull(over("TextView"));
    }

    @Test
    public void theGameEntersPaysAndLogsOutThroughThePanel() throws IOException {
        signedInOnTheReadyPage();
        // Every role field is given as a string; entering the game must add the floating ball.
        page.onEnterGame("{\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"7\",\"role_name\":\"Mira\",\"level\":\"3\","
                + "\"createtime\":\"0\",\"leveltime\":\"0\",\"gender\":\"f\",\"vip\":\"0\",\"balance\":\"0\",\"fightValue\":\"9\","
                + "\"profession\":\"p\",\"partyname\":\"\"}");
        until("the floating ball", () -> over("FloatingBall") != null);
        // Product 2 must open the cashier on "成长礼包".
        page.pay("{\"productId\":2}");
        until("the cashier", () -> find("成长礼包") != null);
        // logout asks for confirmation; tapping "退出" must clear isMapOk and bring the login back.
        page.logout();
        tap("退出");
        assertFalse(activity.isMapOk);
        until("the login", () -> find("登录账号") != null);
    }

    @Test
    public void storageAndTheKeptGameFiles() throws IOException {
        start();
        page.setStorage("server", "S1");
        assertEquals("S1", page.getStorage("server"));
        // The "Version" JavaScript interface must be the activity's own versionCompare object.
        assertSame(activity.versionCompare, shadowOf(activity.webView).getJavascriptInterface("Version"));
        // Worked case: a file at resPath + "7/res/a.json" must be served for ORIGIN +
        // "res/a.json?v=7". v=8 has no kept copy, so it gets null and the WebView loads it itself.
        File kept = new File(ResManager.resPath + "7/res/a.json");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        VersionWebClient client = (VersionWebClient) shadowOf(activity.webView).getWebViewClient();
        WebResourceResponse served = client.shouldInterceptRequest(activity.webView, get(BuildConfig.ORIGIN + "res/a.json?v=7"));
        assertEquals("{}", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull(client.shouldInterceptRequest(activity.webView, get(BuildConfig.ORIGIN + "res/a.json?v=8")));
        // Removing version "7" must delete the kept file, after which v=7 also gets null.
        page.removeVersion("7");
        assertFalse(kept.exists());
        assertNull(client.shouldInterceptRequest(activity.webView, get(BuildConfig.ORIGIN + "res/a.json?v=7")));
    }

    /**
     * A minimal GET request, not for the main frame, with no redirect, no gesture and no headers;
     * only the URL varies.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
