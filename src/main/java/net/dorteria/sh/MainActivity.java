/*
 * Hosts the game in a full-screen WebView and ties it to the XhImp platform SDK. onCreate starts
 * SDK init, whose success callback asks for login, then registers the login, logout, pay and exit
 * listeners and builds the view. Building the view publishes this activity as Global.main, exposes
 * the Version and PlatformScript bridges to page scripts and calls loadGame. A successful login
 * stores the user and calls enterGame, and a successful logout reloads the page and logs in again.
 * Most lifecycle callbacks are also forwarded to the SDK, and Back starts the SDK's exit flow
 * instead of closing directly.
 */
package net.dorteria.sh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.ToastUitl;

import java.io.File;

import local.sanguo.client.NativeHost;

import net.dorteria.sh.version.AndroidBug5497Workaround;
import net.dorteria.sh.version.Global;
import net.dorteria.sh.version.ResManager;
import net.dorteria.sh.version.VersionCompare;
import net.dorteria.sh.version.VersionWebClient;

public class MainActivity extends Activity {
    private static final int global_v = 8;

    public FrameLayout layout;
    /**
     * Main game view; assigned in initView, so anything that reloads or shows it needs initView to
     * have run first.
     */
    public WebView webView;
    /**
     * Secondary view checked by the exit listener: while it is visible, a successful exit only
     * hides it instead of ending the app.
     */
    public WebView webViewLink;
    public boolean isIntercept = false;
    /**
     * Account from the last successful SDK login; set to null again by LogoutRunnable and by the
     * page's relogin call.
     */
    public UserInfo loginUserInfo;
    private PlatformScript platformScript;
    private boolean isDebug = true;

    /**
     * Base address for game requests; MapLoader and MapLoadedRunnable append their paths to it.
     */
    public final String host  = "https://game-host.example/";
    /**
     * Set true by the page's jsReady callback, just before that callback calls enterGame.
     */
    public boolean isMapOk = false;

    public void loadGame() {
        NativeHost.start(this);
    }
    public void enterGame() {
        NativeHost.enter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 防止出现灰色导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets content draw into the display cutout on the short edges; the field exists only
            // from API 28, hence the version check.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        //初始化sdk
        XhImp.getInstance().init(this, new IInitListener() {
            @Override
            public void onInitSuccess() {
                ToastUitl.showShort("初始化成功！");
                // Login starts as soon as init succeeds; its outcome arrives in the login listener
                // registered in setListener, which stores the user and enters the game.
                XhImp.getInstance().login(Global.main);
            }

            @Override
            public void onInitFailed(String msg) {
                ToastUitl.showShort("初始化失败！" + msg);
            }
        });
        XhImp.getInstance().onCreate(this, savedInstanceState);
        setListener();
        // initView assigns Global.main, which the init callback and every PlatformScript method
        // read, and then starts loading the game.
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time focus returns, so the bars stay hidden after
        // another window such as a dialog has had focus.
        if (hasFocus)
            hideNavigationBar();
    }

    private void hideNavigationBar() {
        // Sticky immersive mode: bars the user swipes in hide again on their own, unlike the plain
        // IMMERSIVE flag set in onCreate.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void initView() {
        // 使用MainActivity 作为全局变量Global.main
        Global.main = this;

        // Resource root for ResManager with a trailing slash, so file names can be appended
        // directly; a directory X becomes "X/".
        ResManager.resPath = getExternalPath() + "/";
        // Created before the view exists so it can be registered below as the Version bridge and
        // later used by MapLoader.
        versionCompare = new VersionCompare();
        setContentView(R.layout.activity_main);
        layout = findViewById(R.id.game_root);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new VersionWebClient());
        // 可调试的构建才启用webview debug
        WebView.setWebContentsDebuggingEnabled(isDebug && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 设置 WebView的脚本接口和缓存
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts see these objects as window.Version and window.PlatformScript; only methods
        // marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(versionCompare, "Version");
        platformScript = new PlatformScript();
        webView.addJavascriptInterface(platformScript, "PlatformScript");
        webView.getSettings().setDomStorageEnabled(true);
        // Always fetches from the network, so a changed page on the server is picked up on the
        // next load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 修复webview被输入法挡住的问题
        AndroidBug5497Workaround.assistActivity(this);

        // Runs only after both bridges are registered, so the page can call them from its first
        // scripts.
        loadGame();
    }

    /**
     * 设置回调监听
     */
    private void setListener() {
        /**
         * 登录回调
         */
        XhImp.getInstance().setLoginListener(new ILoginListener() {
            //登录成功回调
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                Log.d(">>>登录成功", userInfo.toString());
                // Failed or cancelled logins only show a toast and leave this field untouched.
                loginUserInfo = userInfo;
                // 这里等待登录完成再启动游戏
                enterGame();
            }

            // 登录失败回调
            @Override
            public void onLoginFailed(String msg) {
                showLog("登录失败");
            }

            // 登录取消回调
            @Override
            public void onLoginCancel() {
                showLog("用户取消登录");
            }
        });

        /**
         * 注销回调
         */
        XhImp.getInstance().setLogoutListener(new ILogoutListener() {
            // 注销成功回调
            @Override
            public void onLogoutSuccess() {
                showLog("注销成功:");
                // After logout the page is reloaded and a fresh SDK login is started; its success
                // path calls enterGame again.
                Global.main.webView.reload();
                XhImp.getInstance().login(MainActivity.this);
            }

            // 注销失败回调
            @Override
            public void onLogoutFailed(String msg) {
                showLog("注销失败:" + msg);
            }
        });

        /**
         * 充值回调
         */
        XhImp.getInstance().setPayListener(new IPayListener() {
            //充值成功的回调
            @Override
            public void onSuccess(String paySuccessNoticeId, String obj) {
            }

            //充值取消的回调
            @Override
            public void onCancel(String msg) {
            }

            //充值失败的回调
            @Override
            public void onFailed(String msg, String obj) {
            }
        });

        /**
         * 退出游戏回调
         */
        XhImp.getInstance().setExitListener(new IExitListener() {
            //退出游戏取消退出
            @Override
            public void onFailed(String msg) {
                showLog("取消退出:" + msg);
            }

            //退出游戏成功
            @Override
            public void onSuccess() {
                // While the link view is showing, a confirmed exit only hides it; otherwise the
                // activity finishes and System.exit(0) ends the whole process.
                if (webViewLink != null && webViewLink.getVisibility() == View.VISIBLE) {
                    webViewLink.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                    System.exit(0);
                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XhImp.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStart() {
        XhImp.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        XhImp.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        XhImp.getInstance().onResume(this);
        super.onResume();
        // Closes the splash activity once this screen resumes, and nulls the shared reference so
        // PlatformScript.login does not finish it a second time.
        if (Global.splash != null) {
            Global.splash.finish();
            Global.splash = null;
        }
        // Ensures the game view is shown whenever the activity comes back to the foreground.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XhImp.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onStop() {
        XhImp.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        XhImp.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        XhImp.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XhImp.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XhImp.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity by itself; the exit listener
        // decides what happens.
        XhImp.getInstance().exitGame();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XhImp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String getExternalPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, in which case the
        // internal files directory is used instead.
        File file = getExternalFilesDir("");
        if (file == null) file = getFilesDir();
        return file.getAbsolutePath();
    }

    public void showLog(String obj) {
        Toast.makeText(this, obj, Toast.LENGTH_SHORT).show();
    }

    public void openWindow(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW, usually a browser; startActivity
        // throws ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void setStorage(String key, String val) {
        // All values live in the private preferences file myData; apply updates the in-memory copy
        // at once and writes to disk in the background.
        SharedPreferences sp = getSharedPreferences("myData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public String getStorage(String key) {
        SharedPreferences sp = getSharedPreferences("myData", MODE_PRIVATE);
        // A key that was never stored yields the default "" rather than null.
        return sp.getString(key, "");
    }

    /**
     * Created in initView; MapLoader calls requestVersion on it, and the page reaches it as
     * Version.
     */
    VersionCompare versionCompare;
}
