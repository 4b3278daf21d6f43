/*
 * Keeps the Application and a context in static volatile fields. init sets the application and
 * fills the context only when none was set before; setContext can replace it at any time. Both
 * getters return null until something has been set.
 */
package com.xh.libcommon.global;

import android.app.Application;
import android.content.Context;

/** The application and a context for code that has none at hand. */
public class AppGlobals {
    private static volatile Application application;
    private static volatile Context context;

    public static void init(Application app) {
        application = app;
        if (context == null) {
            context = app;
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
