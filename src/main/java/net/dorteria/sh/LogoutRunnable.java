/*
 * Logs the current account out through XhImp, clears the login info kept on the shared main
 * activity, then reloads its game WebView.
 */
package net.dorteria.sh;

import com.xh.libcommon.api.XhImp;

import net.dorteria.sh.version.Global;

class LogoutRunnable implements Runnable {
    PlatformScript script;

    public LogoutRunnable(PlatformScript platformScript) {
        script = platformScript;
    }

    @Override
    public void run() {
        XhImp.getInstance().logout(Global.main);
        Global.main.loginUserInfo = null;
        Global.main.webView.reload();
    }
}
