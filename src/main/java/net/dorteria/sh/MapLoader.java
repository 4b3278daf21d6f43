/*
 * Requests map version data through the activity's VersionCompare, then always posts
 * MapLoadedRunnable to the UI thread, so the game page loads even when the request throws.
 */
package net.dorteria.sh;

import android.util.Log;

import net.dorteria.sh.version.Global;

/**
 * 请求地图资源，然后通知启动游戏
 */
class MapLoader implements Runnable {
    final MainActivity activity;

    MapLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String versionJsonUrl = activity.host + "/game/getMap.php?v=8";
            activity.versionCompare.requestVersion(versionJsonUrl);
        } catch (Exception e) {
            Log.e("initView", e.getMessage());
            e.printStackTrace();
        }
        // 地图版本取不到时也启动游戏，文件的版本号为 ""
        Global.main.runOnUiThread(new MapLoadedRunnable(this));
    }
}
