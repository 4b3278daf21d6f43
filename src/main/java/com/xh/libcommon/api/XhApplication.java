/*
 * Forwards the application's attach, create, terminate and configuration-change callbacks to the
 * shared XhImp singleton. Each call runs after the superclass method, so the platform has finished
 * its own work first.
 */
package com.xh.libcommon.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.xh.sdk.StringFog;

public class XhApplication extends Application {

    private static final String TAG = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * The platform calls this before onCreate, so whatever XhImp sets up here already exists when
     * onApplicationCreate runs.
     */
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XhImp.getInstance().onAttachBaseContext(this, base);
    }

    public void onCreate() {
        super.onCreate();
        XhImp.getInstance().onApplicationCreate(this);
    }

    public void onTerminate() {
        super.onTerminate();
        XhImp.getInstance().onTerminate(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XhImp.getInstance().onConfigurationChanged(newConfig);
    }
}
