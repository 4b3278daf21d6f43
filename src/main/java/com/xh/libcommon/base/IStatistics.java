package com.xh.libcommon.base;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/** An analytics plugin: PluginUtils hands it the application's and activity's life and the game's events. */
public interface IStatistics {
    void OnApplication(Application application);

    void init(Context context);

    void onCreate(Context context);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void track(String eventName, Map<String, Object> params);
}
