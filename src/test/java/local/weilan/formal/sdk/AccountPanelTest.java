package local.weilan.formal.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 6 to 14: the account and payment panel driven as the host and the player drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountPanelTest extends PanelHarness {
    @Test
    public void logInWithAccountAndPassword() throws Exception {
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
        assertEquals("alice", new org.json.JSONObject(last("formal_authenticated").getString("session")).getString("account"));
        assertTrue(panel.ticket.length() > 0);
    }
}
