/*
 * Exercises AccountPanel through PanelHarness, which runs it in a Robolectric activity against a
 * GameServer and finds views by their text. The flows covered are password sign-in, registration
 * with an invitation code, silent sign-in from remembered accounts, and a captcha after repeated
 * wrong passwords. Also covered are the account centre reached from the floating ball, platform
 * coins, the cashier, web pages opened with a single sign-on key, and host settings. Host events
 * arrive as JSON in events and are checked with last(type). Replies come back through the main
 * looper, so until() is used before checking server results. Server fields such as registration,
 * lockSeconds and webBase are changed mid-test to reach each branch.
 */
package local.weilan.formal.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 6 to 14: the account and payment panel driven as the host and the player drive it. */
@RunWith(RobolectricTestRunner.class)
public class AccountPanelTest extends PanelHarness {
    @Test
    public void logInWithAccountAndPassword() throws Exception {
        // account() registers the player through PlayerAuth directly, so the panel only has to
        // sign in.
        account("alice", "secret1");
        panel.command("openAccount");
        tap("登录");
        shows("请填写完整的账号信息");
        typeIn("账号", "alice");
        typeIn("密码", "wrong-one");
        tap("登录");
        shows("账号或密码错误");
        typeIn("密码", "secret1");
        tap("登录");
        until("sign-in", () -> last("formal_authenticated") != null);
        // The session arrives as a JSON string inside the event, so it is parsed again; its ticket
        // must equal the one the panel keeps.
        JSONObject session = new JSONObject(last("formal_authenticated").getString("session"));
        assertEquals("alice", session.getString("account"));
        assertEquals(session.getString("ticket"), panel.ticket);
    }

    @Test
    public void registerWithAnInvitationCode() {
        panel.command("openAccount");
        tap("注册账号");
        typeIn("账号", "bob");
        // "12345" has 5 characters, below the 6–15 range the message states, so this registration
        // is refused.
        typeIn("密码", "12345");
        typeIn("邀请码", server.invitation);
        tap("注册");
        shows("密码须为 6–15 个字符");
        typeIn("密码", "secret1");
        typeIn("邀请码", "NOT-IT");
        tap("注册");
        shows("邀请码无效");
        // The server closes registration meanwhile: its 403 text, back to the login form.
        server.registration = false;
        typeIn("邀请码", server.invitation);
        tap("注册");
        // The 403 answer comes back from the worker, so its toast is waited for; its text then
        // stays in the form as a disabled view.
        until("403", () -> "新账号注册已暂停".equals(toast()));
        shows("新账号注册已暂停");
        assertFalse(find("新账号注册已暂停").isEnabled());
        server.registration = true;
        // Closing and reopening gives a fresh login form once the server accepts registrations
        // again.
        panel.command("closeAccount");
        panel.command("openAccount");
        tap("注册账号");
        typeIn("账号", "bob");
        typeIn("密码", "secret1");
        typeIn("邀请码", server.invitation);
        tap("注册");
        until("registered", () -> last("formal_authenticated") != null);
        assertEquals("bob", panel.signedIn);
    }

    @Test
    public void rememberedAccountsSignInSilently() throws Exception {
        account("carol", "secret1");
        account("dave", "secret2");
        signIn("carol", "secret1");
        events.clear();
        // Next launch: no form, the remembered password signs in.
        AccountPanel next = newPanel();
        next.command("openAccount");
        until("silent sign-in", () -> last("formal_authenticated") != null);
        assertEquals("carol", next.signedIn);
        // The password was changed elsewhere: the 401 forgets it and the form opens with the error.
        new RememberedAccount(activity, server.origin()).save("dave", "old-password");
        AccountPanel third = newPanel();
        third.command("openAccount");
        shows("账号或密码错误");
        JSONArray kept = third.saved.list();
        assertEquals(1, kept.length());
        assertEquals("carol", kept.getJSONObject(0).getString("account"));
        // "Switch account" lists what is left and fills the form.
        typeIn("账号", "");
        tap("切换账号");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("carol", menu.getMenu().getItem(0).getTitle().toString());
        // The shadow hands back the menu's click listener, which is called as a tap on the first
        // item would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("carol", field("账号").getText().toString());
        assertEquals("secret1", field("密码").getText().toString());
    }

    @Test
    public void captchaAfterWrongPasswords() throws Exception {
        // A 1-second lock keeps the test short, and the lock messages quote that same number.
        server.lockSeconds = 1;
        account("erin", "secret1");
        // Three failed attempts bring the captcha field into the form.
        wrongPasswords("erin");
        shows("密码错误次数过多，请 1 秒后再试");
        assertTrue(field("验证码").isShown());
        typeIn("密码", "secret1");
        tap("登录");
        shows("账号已锁定，请在 1 秒后重试");
        // The lock runs out: the captcha loads by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shows("可以重试，请填写图像验证码");
        until("captcha image", () -> ((ImageView) find("更换图像验证码")).getDrawable() != null);
        // The server's own lock runs on real time.
        Thread.sleep(1000);
        // The server supplies the expected captcha answer, so the image never has to be read.
        typeIn("验证码", server.captchaAnswer("erin"));
        tap("登录");
        until("sign-in", () -> last("formal_authenticated") != null);
    }

    @Test
    public void accountCentreFromTheFloatingBall() throws Exception {
        account("frank", "secret1");
        signIn("frank", "secret1");
        panel.command("showFloatingBall");
        shadowOf(Looper.getMainLooper()).idle();
        // The ball sits on the activity window, not in the dialog, so it is searched from the
        // activity's decor view.
        View ball = find(activity.getWindow().getDecorView(), "悬浮球");
        ball.performClick();
        shows("100");
        for (String tile : new String[]{"活动商城", "平台币", "玩家论坛", "每日特惠", "超值礼包", "设置"}) {
            assertNotNull(tile, find(tile));
        }
        // No overflow tile is expected among the account-centre tiles.
        assertNull(find("更多"));
        assertNotNull(find(panel.uid));
        // The ball switch removes the ball at once.
        ((Switch) find("显示悬浮球")).performClick();
        assertNull(find(activity.getWindow().getDecorView(), "悬浮球"));
        // A list menu from the asset lists its items with their prices.
        tapRow("每日特惠");
        shows("¥6.00");
        tap("返回");
        tap("退出登录");
        tap("退出");
        assertNotNull(last("logged_out"));
        // The logout event must carry no session.
        assertFalse(last("logged_out").has("session"));
        shows("登录账号");
    }

    @Test
    public void platformCoinsPage() throws Exception {
        account("gina", "secret1");
        signIn("gina", "secret1");
        panel.command("openAccount");
        tapRow("平台币");
        shows("100");
        // The page opens with the ¥30 amount selected; picking the ¥98 row changes the pay button.
        shows("支付 ¥30.00");
        tapRow("¥98");
        shows("支付 ¥98.00");
        tap("明细");
        shows("新账号赠送");
        shows("+100");
        tap("充值");
        tapRow("支付 ¥98.00");
        shows("98 平台币");
        assertNotNull(find("模拟网银"));
        // Coins do not buy coins: no wallet row.
        assertNull(find("平台币"));
    }

    @Test
    public void cashierPaysWithCoinsOrThroughAChannel() throws Exception {
        account("hank", "secret1");
        signIn("hank", "secret1");
        // Product 3 costs ¥30 and is paid here from the coin balance.
        panel.openPayment(3);
        shows("月卡");
        shows("× 30");
        shows("余额 100");
        tap("确认支付 ¥30.00");
        // The first confirm leaves the order pending; the second completes the coin payment and
        // delivery.
        shows("待支付");
        tap("确认支付 ¥30.00");
        until("delivered", () -> "支付成功，商品已发放".equals(toast()));
        assertEquals(7000, balance());
        // A channel order: its pay page opens, the player pays there, polling finds it paid, then delivered.
        panel.openPayment(101);
        tapRow("模拟网银");
        tap("确认支付 ¥6.00");
        // The channel's pay page opens as a started activity whose data URL lies under the
        // server's pay/ path.
        until("pay page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getDataString().startsWith(server.origin() + "pay/"));
        // POSTing an empty body to that URL acts as the player paying on the page, and the server
        // answers 200.
        HttpURLConnection bank = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        bank.setDoOutput(true);
        try (OutputStream out = bank.getOutputStream()) {
            out.write(new byte[0]);
        }
        assertEquals(200, bank.getResponseCode());
        tap("刷新支付结果");
        // The first refresh finds the money received but not yet delivered; the second sees
        // delivery, after which the panel's dialog is gone.
        shows("已收款，等待发放");
        tap("刷新支付结果");
        until("delivered", () -> "支付成功，商品已发放".equals(toast()) && panel.dialog == null);
        assertEquals(7600, balance());
    }

    @Test
    public void webPagesWithSingleSignOn() throws Exception {
        account("ivy", "secret1");
        signIn("ivy", "secret1");
        panel.command("openAccount");
        tapRow("活动商城");
        until("web page", () -> first(screen(), WebView.class) != null);
        String url = shadowOf(first(screen(), WebView.class)).getLastLoadedUrl();
        // The URL must end in #sso= followed by exactly 64 lowercase hex digits; Pattern.quote
        // keeps the origin's dots literal.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.origin() + "shop/index.html#sso=") + "[0-9a-f]{64}"));
        // The page redeems the key for the signed-in player.
        URL redeem = new URL(server.origin() + "api/sso?key=" + url.substring(url.length() - 64));
        // A plain GET that redeems the key returns the account it was issued for.
        JSONObject who = new JSONObject(PlayerAuth.read(redeem.openStream()));
        assertEquals("ivy", who.getString("account"));
        // Disposed while the key is being issued: the busy box still closes.
        panel.openWeb("活动商城", "/shop/index.html");
        Dialog busy = ShadowDialog.getLatestDialog();
        // Disposing while the key request is in flight must still dismiss the busy dialog once the
        // reply lands.
        panel.dispose();
        until("the busy box closes", () -> !busy.isShowing());
    }

    @Test
    public void hostSettingsAndCalls() throws Exception {
        // The host passes a colour with alpha 0x80, and BRAND comes back as 0xFF123456, so the
        // alpha is forced opaque.
        PanelBase.configure(0x80123456);
        server.webBase = "/portal";
        // The server and the panel share the same web base, so the shop link is built under
        // /portal.
        AccountPanel.setWebBase("/portal/");
        account("jack", "secret1");
        signIn("jack", "secret1");
        assertEquals(0xFF123456, panel.BRAND);
        Drawable icon = new ColorDrawable(0xFF00FF00);
        panel.setFloatingBallIcon(icon);
        panel.command("showFloatingBall");
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks that the host's own drawable is the one set on the ball, not a copy.
        assertSame(icon, ((ImageView) find(activity.getWindow().getDecorView(), "悬浮球")).getDrawable());
        // Web keys come from the host's web base.
        panel.command("openAccount");
        tapRow("活动商城");
        until("web page", () -> first(screen(), WebView.class) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Settings: hide the ball for this launch, accent colour, appearance.
        panel.command("openAccount");
        tapRow("设置");
        first((View) find("本次隐藏悬浮球").getParent(), Switch.class).performClick();
        assertNull(find(activity.getWindow().getDecorView(), "悬浮球"));
        // The swatch row is the view right after the accent label in the same parent; tapping its
        // second child makes BRAND equal ACCENTS[1].
        ViewGroup swatches = (ViewGroup) ((ViewGroup) find("主题色").getParent()).getChildAt(
                ((ViewGroup) find("主题色").getParent()).indexOfChild(find("主题色")) + 1);
        swatches.getChildAt(1).performClick();
        assertEquals(PanelBase.ACCENTS[1], panel.BRAND);
        tap("深色");
        assertTrue(panel.dark());
        assertEquals(0xFF12151A, panel.PAGE_BG);
        // A host payment channel takes the wallet row's place and gets the checkout.
        List<Integer> checkouts = new ArrayList<>();
        // This channel accepts only product 2, so the cashier for product 2 lists it and the
        // confirm hands checkout the signed-in account.
        panel.setPaymentChannel(new PanelBase.PaymentChannel() {
            public String label() {
                return "游戏内支付";
            }

            public boolean available(int product) {
                return product == 2;
            }

            public void checkout(Activity host, String account, int product) {
                assertEquals("jack", account);
                checkouts.add(product);
            }
        });
        panel.openPayment(2);
        shows("游戏内支付");
        tap("确认支付 ¥30.00");
        assertEquals(List.of(2), checkouts);
        panel.dispose();
        // After dispose, openAccount must no longer show a dialog.
        panel.command("openAccount");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.dialog != null && panel.dialog.isShowing());
    }
}
