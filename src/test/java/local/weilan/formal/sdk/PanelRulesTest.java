/*
 * Drives an AccountPanel through the PanelHarness helpers against GameServer and checks what the
 * panel accepts and shows. It covers the account menu file in the app's files directory, the coin
 * tiers the server sells, the image captcha on sign-in and registration, and the panel's answer to
 * each HTTP error when an order is confirmed. Each test first sets server fields or writes the
 * menu file, then sends panel commands or taps. It then waits with until or shows for the expected
 * text.
 */
package local.weilan.formal.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the panel's jobs rest on: menu file, coin tiers, captcha control, order answers. */
@RunWith(RobolectricTestRunner.class)
public class PanelRulesTest extends PanelHarness {
    /**
     * Overwrites formal-account-menu.json in the activity's files directory with the given JSON.
     * panel.menus() and the openAccount command are expected to read the file again on their next
     * call.
     */
    void menuFile(String json) throws Exception {
        Files.write(new File(activity.getFilesDir(), "formal-account-menu.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void accountMenuFileIsCheckedWhole() throws Exception {
        // No file has been written yet, so menus() must already return the three built-in entries.
        assertEquals(3, panel.menus().length());
        // Each sample has one blank, empty, zero or unknown value. The panel must refuse the whole
        // file with JSONException rather than drop just the bad entry.
        String[] bad = {
                "{\"menus\":[{\"type\":\"web\",\"title\":\"论坛\",\"url\":\" \"}]}",
                "{\"menus\":[{\"type\":\"web\",\"title\":\" \",\"url\":\"/a\"}]}",
                "{\"menus\":[{\"type\":\"list\",\"title\":\"礼包\",\"items\":[]}]}",
                "{\"menus\":[{\"type\":\"dropdown\",\"title\":\"礼包\",\"items\":[{\"name\":\"月卡\",\"amountFen\":0}]}]}",
                "{\"menus\":[{\"type\":\"list\",\"title\":\"礼包\",\"items\":[{\"name\":\" \",\"amountFen\":600}]}]}",
                "{\"menus\":[{\"type\":\"page\",\"title\":\"礼包\"}]}"};
        for (String file : bad) {
            // The file is rewritten on each pass, so each sample is checked on its own.
            menuFile(file);
            // The sample is passed as the assertion message, so a failure names the file that was
            // wrongly accepted.
            assertThrows(file, JSONException.class, panel::menus);
        }
        // A bad file leaves the built-in tiles only.
        account("mia", "secret1");
        signIn("mia", "secret1");
        panel.command("openAccount");
        // The last bad sample is still on disk, so the page must show the built-in "活动商城" tile and
        // nothing from a file.
        shows("设置");
        assertNotNull(find("活动商城"));
        assertNull(find("玩家论坛"));
        // Ten tiles: seven and "more", which lists the rest; the server's own mall entry is not repeated.
        StringBuilder menus = new StringBuilder("{\"menus\":[{\"type\":\"web\",\"title\":\"商城\",\"url\":\"/shop/index.html\"}");
        // Adds 页面1 to 页面7 after "商城", eight web entries in all; "商城" is the one the panel must
        // leave out.
        for (int page = 1; page <= 7; page++) {
            menus.append(",{\"type\":\"web\",\"title\":\"页面").append(page).append("\",\"url\":\"/p").append(page).append("\"}");
        }
        // menus is a StringBuilder, and the + calls its toString before "]}" closes the array and
        // the object.
        menuFile(menus + "]}");
        panel.command("openAccount");
        shows("更多");
        // Worked case: 页面1 to 页面5 must sit on the first screen, while 页面6 and 页面7 must appear only
        // after tapping "更多", on the same screen as 设置.
        assertNotNull(find("页面5"));
        assertNull(find("页面6"));
        assertNull(find("商城"));
        tapRow("更多");
        shows("页面6");
        assertNotNull(find("页面7"));
        assertNotNull(find("设置"));
    }

    @Test
    public void webPagesOnlyOnTheSameHost() throws Exception {
        // One entry points to another host and one carries user info before a local address. The
        // test expects both to be refused when tapped.
        menuFile("{\"menus\":[{\"type\":\"web\",\"title\":\"外站\",\"url\":\"https://elsewhere.example/page\"},"
                + "{\"type\":\"web\",\"title\":\"凭据\",\"url\":\"http://user@127.0.0.1/page\"}]}");
        account("noah", "secret1");
        signIn("noah", "secret1");
        for (String title : new String[]{"外站", "凭据"}) {
            panel.command("openAccount");
            tapRow(title);
            // The title is the assertion message, so a failure says which entry got past the host
            // check.
            assertEquals(title, "网页地址无效", toast());
            // Clears the recorded toast, so the second title cannot pass on the toast the first
            // one left.
            ShadowToast.reset();
        }
    }

    @Test
    public void coinTiersAreCheckedWhole() throws Exception {
        // A single tier with 0 as its third argument must blank the whole coin page, so even the
        // ¥30.00 tier must be missing.
        server.sell(107, "坏档位", 0, 1, 5, false);
        account("olga", "secret1");
        signIn("olga", "secret1");
        panel.command("openAccount");
        tapRow("平台币");
        shows("暂无可用充值档位");
        assertNull(find("支付 ¥30.00"));
        // Selling id 107 again with 700 in place of 0 must bring the ¥30.00 tier back.
        server.sell(107, "7 平台币", 700, 1, 7, false);
        // Going back and tapping the row again makes the panel read the tiers anew, which is what
        // lets the change show up.
        tap("返回");
        tapRow("平台币");
        shows("支付 ¥30.00");
        // More than a hundred tiers are refused.
        for (int id = 200; id < 300; id++) {
            server.sell(id, id + " 平台币", id * 100, 1, id, false);
        }
        tap("返回");
        tapRow("平台币");
        shows("暂无可用充值档位");
    }

    @Test
    public void captchaControl() throws Exception {
        server.lockSeconds = 0;
        account("kate", "secret1");
        wrongPasswords("kate");
        // Waits until the captcha view holds a drawable, that is, until the image has loaded.
        until("captcha image", () -> ((ImageView) find("更换图像验证码")).getDrawable() != null);
        typeIn("密码", "secret1");
        tap("登录");
        // The password is right but no captcha answer was typed, so sign-in must stop here.
        shows("请填写图像验证码");
        // A wrong answer is refused and a new captcha replaces the used one.
        String used = server.captchaAnswer("kate");
        // Picks an answer that surely differs from the server's: "1111" if the real one is "0000",
        // otherwise "0000".
        typeIn("验证码", used.equals("0000") ? "1111" : "0000");
        tap("登录");
        shows("图像验证码错误");
        until("new captcha", () -> ((ImageView) find("更换图像验证码")).getDrawable() != null);
        // Another account in the field hides the row.
        typeIn("账号", "kat");
        assertNull(find("验证码"));
        // Registering a taken name under captcha control leads to its login with the captcha row.
        tap("注册账号");
        typeIn("账号", "kate");
        typeIn("密码", "secret2");
        typeIn("邀请码", server.invitation);
        tap("注册");
        // Registering the taken name must go back to the login form with the captcha row shown and
        // "kate" already in the account field.
        shows("该账号需要验证，请在登录页填写图像验证码");
        shows("验证码");
        assertEquals("kate", field("账号").getText().toString());
        // A remembered account under captcha control is kept: its 401 asks for the captcha.
        new RememberedAccount(activity, server.origin()).save("kate", "secret1");
        AccountPanel next = newPanel();
        next.command("openAccount");
        shows("请填写图像验证码");
        assertEquals("kate", next.saved.load().getString("account"));
        shows("验证码");
        until("captcha image", () -> ((ImageView) find("更换图像验证码")).getDrawable() != null);
        typeIn("验证码", server.captchaAnswer("kate"));
        tap("登录");
        // Uses the server's current answer, so sign-in must end with next.signedIn set to "kate".
        until("sign-in", () -> "kate".equals(next.signedIn));
    }

    @Test
    public void orderAnswers() throws Exception {
        server.balance = 6000;
        account("liam", "secret1");
        signIn("liam", "secret1");
        // 409: the once-only pack is bought already.
        panel.openPayment(1);
        tap("确认支付 ¥6.00");
        tap("确认支付 ¥6.00");
        until("delivered", () -> "支付成功，商品已发放".equals(toast()));
        // Buying pack 1 a second time must get 409 and show the game-entry hint, and it must still
        // offer "重试原订单".
        panel.openPayment(1);
        tap("确认支付 ¥6.00");
        shows("请先进入游戏，并确认商品购买条件");
        assertNotNull(find("重试原订单"));
        // 402: the balance was spent elsewhere between the order and the confirmation.
        panel.openPayment(2);
        tap("确认支付 ¥30.00");
        shows("待支付");
        PlayerAuth elsewhere = new PlayerAuth(activity, server.origin());
        // A fixed 32-hex id, so both calls below refer to the same order.
        String id = "0123456789abcdef0123456789abcdef";
        // Orders product 3 and pays 3000 in platform coin with the panel's own ticket. This draws
        // the balance down before the panel confirms its ¥30.00, and that confirmation must then
        // report too little coin.
        elsewhere.payment(panel.ticket, "orders/" + id + "/products/3", new JSONObject().put("payment_channel", "platform_coin"));
        elsewhere.payment(panel.ticket, "pay", new JSONObject().put("id", id).put("charge_id", 3)
                .put("amount", 3000).put("payment_channel", "platform_coin"));
        tap("确认支付 ¥30.00");
        shows("平台币余额不足");
        // 410: the order ran out; back to the cashier for a new one.
        server.orderSeconds = 0;
        tap("重试原订单");
        shows("订单已失效，请重新下单");
        tap("返回收银台");
        shows("模拟网银");
        server.orderSeconds = 900;
        // 412: the price changed between reading the product and ordering.
        server.sell(2, "成长礼包", 3600, 1, 0, false);
        tapRow("模拟网银");
        tap("确认支付 ¥30.00");
        shows("订单已失效，请重新下单");
        // 401: the ticket expired.
        panel.openPayment(3);
        shows("月卡");
        // With ticketSeconds at 0 the ticket expires. The 401 must disable the retry button but
        // leave the dialog open.
        server.ticketSeconds = 0;
        tap("确认支付 ¥30.00");
        shows("登录已过期，请重新登录");
        assertFalse(find("重试原订单").isEnabled());
        assertTrue(panel.dialog.isShowing());
    }
}
