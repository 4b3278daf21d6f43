/*
 * Loads the game page into the main WebView, building the URL from the host plus the game and
 * platform ids reported by XhImp; MapLoader posts it to the UI thread.
 */
package net.dorteria.sh;

import com.xh.libcommon.api.XhImp;

class MapLoadedRunnable implements Runnable {
    public MapLoadedRunnable(MapLoader mapLoader) {
        owner = mapLoader;
    }

    final MapLoader owner;

    @Override
    public void run() {
        String game_id = XhImp.getInstance().getGid();
        String platform_id = XhImp.getInstance().getPid();
        String url = owner.activity.host + "/xingheyue/game.php?v=8&gid=" + game_id + "&pid=" + platform_id;
        owner.activity.webView.loadUrl(url);
    }
}
