/*
 * Bridge object that page scripts reach as window.PlatformScript, passing game events on to
 * NativeHost, the XhImp SDK and the shared main activity. The WebView runs these methods on a
 * background thread, so methods that touch views or start an SDK login hop to the UI thread with
 * runOnUiThread. Role reports parse the page's JSON into a RoleInfo and catch any error with a log
 * line. All activity access goes through Global.main, which MainActivity.initView assigns before
 * the page is loaded.
 */
package net.dorteria.sh;

import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.model.RoleInfo;

import local.sanguo.client.NativeHost;

import net.dorteria.sh.version.Global;
import net.dorteria.sh.version.VersionCompare;

import org.json.JSONException;
import org.json.JSONObject;

class PlatformScript {
    /**
     * Makes login() act only on its first call for this bridge instance; later calls do nothing.
     */
    private boolean isFirst = true;

    @JavascriptInterface
    public void logout() {
        NativeHost.logoutCurrent();
    }

    @JavascriptInterface
    public void pay(String payParam) {
        NativeHost.pay(payParam);
    }

    @JavascriptInterface
    public void onEnterGame(String roleInfo) {
        reportEnterGame(roleInfo);
        // The SDK report runs first and its failures are only logged, so NativeHost.entered still
        // receives the raw JSON either way.
        NativeHost.entered(roleInfo);
    }

    @JavascriptInterface
    public void jsReady() {
        Log.d("jsReady", "jsReady");
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because views must not be touched from the bridge thread;
                // marks the map ready and then enters the game.
                Global.main.webView.setVisibility(View.VISIBLE);
                Global.main.isMapOk = true;
                Global.main.enterGame();
            }
        });
    }

    @JavascriptInterface
    public void login() {
        // 首次进游戏
        if (isFirst) {
            // Cleared at once, so repeated login calls from the page are ignored.
            isFirst = false;
            Global.main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 将游戏显示出来
                    Global.main.webView.setVisibility(View.VISIBLE);
                    // 隐藏引导页
                    if (Global.splash != null) {
                        Global.splash.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Global.splash.finish();
                                // Nulling the shared reference keeps MainActivity.onResume from
                                // finishing the splash again.
                                Global.splash = null;
                            }
                        });
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void relogin() {
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forgets the current account before asking the SDK to log in again; the login
                // listener then stores the new user and calls enterGame.
                Global.main.loginUserInfo = null;
                XhImp.getInstance().login(Global.main);
            }
        });
    }

    @JavascriptInterface
    public void reloadWindow() {
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Besides reloading the page, calls loadGame again just as at startup.
                Global.main.webView.reload();
                Global.main.loadGame();
            }
        });
    }

    @JavascriptInterface
    public void openWindow(String url) {
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL string is captured by the anonymous Runnable and opened once the UI
                // thread runs it.
                Global.main.openWindow(url);
            }
        });
    }

    /**
     * Used by onEnterGame; malformed JSON or a missing key skips the SDK report and only logs the
     * error.
     */
    public void reportEnterGame(String roleInfo) {
        try {
            JSONObject result = new JSONObject(roleInfo);
            RoleInfo role = getRoleInfo(result);
            XhImp.getInstance().enterGame(Global.main, role);
        } catch (Exception e) {
            Log.e("onEnterGame error", e.getMessage());
        }
    }

    @JavascriptInterface
    public void onCreateRole(String roleInfo) {
        try {
            JSONObject result = new JSONObject(roleInfo);
            RoleInfo role = getRoleInfo(result);
            XhImp.getInstance().createNewRole(Global.main, role);
        } catch (Exception e) {
            Log.e("onCreateRole error", e.getMessage());
        }
    }

    @JavascriptInterface
    public void onLevelUp(String roleInfo) {
        try {
            JSONObject result = new JSONObject(roleInfo);
            RoleInfo role = getRoleInfo(result);
            XhImp.getInstance().roleLevelUp(Global.main, role);
        } catch (Exception e) {
            Log.e("onLevelUp error", e.getMessage());
        }
    }

    @JavascriptInterface
    public void removeVersion(String version) {
        // Passes the version string straight to the static VersionCompare.removeVersion, without a
        // thread hop.
        VersionCompare.removeVersion(version);
    }

    /**
     * Each of the 13 keys must be present, or getString throws JSONException and the caller skips
     * its SDK call; getString also turns non-string values into text, so {"level":5} gives "5".
     */
    private RoleInfo getRoleInfo(JSONObject result) throws JSONException {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServer_id(result.getString("server_id"));
        roleInfo.setServer_name(result.getString("server_name"));
        roleInfo.setRole_id(result.getString("role_id"));
        roleInfo.setRole_name(result.getString("role_name"));
        // Page keys differ from the setter names: level feeds role_level, and the camel-case
        // fightValue feeds role_fightvalue.
        roleInfo.setRole_level(result.getString("level"));
        roleInfo.setRole_createtime(result.getString("createtime"));
        roleInfo.setRole_leveltime(result.getString("leveltime"));
        roleInfo.setRole_gender(result.getString("gender"));
        roleInfo.setRole_vip(result.getString("vip"));
        roleInfo.setRole_balance(result.getString("balance"));
        roleInfo.setRole_fightvalue(result.getString("fightValue"));
        roleInfo.setRole_profession(result.getString("profession"));
        roleInfo.setRole_partyname(result.getString("partyname"));
        return roleInfo;
    }

    /**
     * 存储本地数据
     */
    @JavascriptInterface
    public void setStorage(String key, String val) {
        // Stored in MainActivity's private myData preferences, so values survive page reloads and
        // app restarts.
        Global.main.setStorage(key, val);
    }

    /**
     * 取出本地数据
     */
    @JavascriptInterface
    public String getStorage(String key) {
        return Global.main.getStorage(key);
    }

    /**
     * 打开论坛
     */
    @JavascriptInterface
    public void openForum() {
        // Called directly on the bridge thread, unlike isShowForum, which hops to the UI thread.
        XhImp.getInstance().openForum();
    }
    /**
     * 通知页面论坛是否可用
     */
    @JavascriptInterface
    public void isShowForum() {
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer goes back through a javascript: URL that calls
                // window.PlatformJava.isShowForum with true or false, so the page must define that
                // function.
                Boolean result = XhImp.getInstance().forumEnable();
                String js = "javascript:window.PlatformJava.isShowForum(" + result + ")";
                Global.main.webView.loadUrl(js);
            }
        });
    }

    /**
     * 打开评价窗口
     */
    @JavascriptInterface
    public void openReview() {
        // The review window opens only when the SDK reports reviews as enabled; otherwise the call
        // does nothing.
        if(XhImp.getInstance().ReviewEnable()){
            XhImp.getInstance().openReview();
        }
    }
}
